/*
 * Config section holding a list of AdItem entries and a base URL. The list starts empty, but
 * setAds replaces it with the caller's list itself rather than a copy, so passing null makes
 * getAds return null.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class AdsSection {
    private ArrayList<AdItem> ads = new ArrayList<>();
    private String baseUrl;

    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setAds(ArrayList<AdItem> ads) {
        this.ads = ads;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }



}
