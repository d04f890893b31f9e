package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * The "clouds" part of a weather report: cloud cover in percent.
 */
public class Clouds implements Serializable {
    private int all;

    public int getAll() {
        return all;
    }
}
