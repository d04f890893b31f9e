package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * The "wind" part of a weather report: speed and direction in degrees.
 */
public class Wind implements Serializable {
    private double speed;
    private int deg;

    public double getSpeed() {
        return speed;
    }

    public int getDeg() {
        return deg;
    }
}
