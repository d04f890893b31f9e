/*
 * Holds a wallpaper section's base URL and its AdItem entries behind plain getters and setters.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

/**
 * wallpapers starts empty, not null. setWallpapers replaces the list by reference.
 */
public class WallpapersSection {
    /**
     * Null until setBaseUrl is called.
     */
    private String baseUrl;
    ArrayList<AdItem> wallpapers = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<AdItem> getWallpapers() {
        return wallpapers;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setWallpapers(ArrayList<AdItem> wallpapers) {
        this.wallpapers = wallpapers;
    }
}
