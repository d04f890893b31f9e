package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * The "main" part of a weather report: temperatures in the unit the service was asked for,
 * pressure (hPa) and humidity (%). Field names follow the reply's keys.
 */
public class Main implements Serializable {
    private double temp;
    private double feels_like;
    private double temp_min;
    private double temp_max;
    private int pressure;
    private int humidity;

    public double getTemp() {
        return temp;
    }

    public double getFeelsLike() {
        return feels_like;
    }

    public double getTempMin() {
        return temp_min;
    }

    public double getTempMax() {
        return temp_max;
    }

    public int getPressure() {
        return pressure;
    }

    public int getHumidity() {
        return humidity;
    }
}
