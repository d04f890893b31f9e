/*
 * Config section holding an AdItem list of themes that starts empty, plus a base URL. setTheme
 * stores the caller's list by reference, so null or later outside changes show through getTheme.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class ThemeSection {
    private String baseUrl;
    ArrayList<AdItem> theme = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<AdItem> getTheme() {
        return theme;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setTheme(ArrayList<AdItem> theme) {
        this.theme = theme;
    }
}
