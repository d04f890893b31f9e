/*
 * Holds a list of weather key strings. The list is null until setWeather_keys is called, so
 * callers must handle null.
 */
package com.nornera.rlauncher.model.config;

import java.util.ArrayList;

public class ApiKeys {
    private ArrayList<String> weather_keys;

    public ArrayList<String> getWeather_keys() {
        return weather_keys;
    }

    public void setWeather_keys(ArrayList<String> weather_keys) {
        this.weather_keys = weather_keys;
    }
}
