/*
 * Mutable holder for four String properties: temperature, location, condition text and icon, all
 * null until their setters run. Temperature is kept as text, so any number formatting or unit
 * comes from whoever calls setTemprature.
 */
package com.nornera.rlauncher.model;

public class WeatherInfo {

    private String temprature;
    private String location;
    private String weatherConditiongString;
    private String weatherIcon;

    public String getTemprature() {
        return temprature;
    }

    public void setTemprature(String temprature) {
        this.temprature = temprature;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getWeatherConditiongString() {
        return weatherConditiongString;
    }

    public void setWeatherConditiongString(String weatherStateName) {
        this.weatherConditiongString = weatherStateName;
    }

    public String getWeatherIcon() {
        return weatherIcon;
    }

    public void setWeatherIcon(String weatherIcon) {
        this.weatherIcon = weatherIcon;
    }
}
