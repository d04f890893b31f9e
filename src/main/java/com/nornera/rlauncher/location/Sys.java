package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * The "sys" part of a weather report: country code and sunrise/sunset as Unix seconds.
 */
public class Sys implements Serializable {
    private String country;
    private long sunrise;
    private long sunset;

    public String getCountry() {
        return country;
    }

    public long getSunrise() {
        return sunrise;
    }

    public long getSunset() {
        return sunset;
    }
}
