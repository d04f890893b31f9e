package com.nornera.rlauncher.location;

import java.io.Serializable;

/**
 * One entry of a weather report's "weather" list: the condition and its icon code (e.g. "10d").
 */
public class WeatherCondition implements Serializable {
    private int id;
    private String main;
    private String description;
    private String icon;

    public int getId() {
        return id;
    }

    public String getMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }
}
