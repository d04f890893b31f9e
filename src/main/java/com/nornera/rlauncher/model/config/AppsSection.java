/*
 * Config section holding an AdItem list that starts empty, plus a base URL. setApps stores the
 * caller's list by reference rather than copying it, and the list field is package-visible.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class AppsSection {
    ArrayList<AdItem> apps = new ArrayList<>();
    private String baseUrl;

    public ArrayList<AdItem> getApps() {
        return apps;
    }

    public void setApps(ArrayList<AdItem> apps) {
        this.apps = apps;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
