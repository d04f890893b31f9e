/*
 * Holds one weather report as a serializable bean of nested parts (coordinates, condition list,
 * main readings, wind, clouds, sys data) plus plain string fields. Each getter returns the stored
 * reference and each setter replaces it with no checks or copying, so fields stay null until set.
 * Serializing a report succeeds only if the nested objects it holds are serializable too.
 */
package com.nornera.rlauncher.location;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherReport implements Serializable {
    private Coord coord;
    /**
     * getWeather returns this same list object, so adding or removing conditions through it
     * changes the report itself.
     */
    private ArrayList<WeatherCondition> weather;
    private String base;
    private Main main;
    private String visibility;
    private Wind wind;
    private Clouds clouds;
    /**
     * dt through cod have package access, so classes in this package can read or assign them
     * without going through the accessors.
     */
    String dt;
    Sys sys;
    String id;
    String name;
    String cod;

    public String getBase() {
        return base;
    }

    public Clouds getClouds() {
        return clouds;
    }

    public String getCod() {
        return cod;
    }

    public Coord getCoord() {
        return coord;
    }

    public String getDt() {
        return dt;
    }

    public String getId() {
        return id;
    }

    public Main getMain() {
        return main;
    }

    public String getName() {
        return name;
    }

    public Sys getSys() {
        return sys;
    }

    public String getVisibility() {
        return visibility;
    }

    public ArrayList<WeatherCondition> getWeather() {
        return weather;
    }

    public Wind getWind() {
        return wind;
    }

    public void setBase(String base) {
        this.base = base;
    }

    public void setClouds(Clouds clouds) {
        this.clouds = clouds;
    }

    public void setCod(String cod) {
        this.cod = cod;
    }

    public void setCoord(Coord coord) {
        this.coord = coord;
    }

    public void setDt(String dt) {
        this.dt = dt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMain(Main main) {
        this.main = main;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSys(Sys sys) {
        this.sys = sys;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public void setWeather(ArrayList<WeatherCondition> weather) {
        this.weather = weather;
    }

    public void setWind(Wind wind) {
        this.wind = wind;
    }
}
