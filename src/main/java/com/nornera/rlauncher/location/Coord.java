package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * The "coord" part of a weather report: where the report is for.
 */
public class Coord implements Serializable {
    private double lon;
    private double lat;

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }
}
