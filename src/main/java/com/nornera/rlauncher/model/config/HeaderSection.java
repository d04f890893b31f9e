/*
 * Config section holding a header AdItem list and a base URL.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class HeaderSection {
    private String baseUrl;
    ArrayList<AdItem> header = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ArrayList<AdItem> getHeader() {
        return header;
    }

    public void setHeader(ArrayList<AdItem> header) {
        // The setter copies into the existing list, so the field object is never replaced and
        // later changes to the caller's list do not show here. A null argument throws from addAll.
        this.header.clear();
        this.header.addAll(header);
    }


}
