/*
 * Config section holding an AdItem list for lock entries that starts empty, plus a base URL.
 * setLock stores the caller's list by reference, so null or later outside changes show through
 * getLock.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class LockSection {
    private String baseUrl;
    ArrayList<AdItem> lock = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<AdItem> getLock() {
        return lock;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setLock(ArrayList<AdItem> lock) {
        this.lock = lock;
    }
}
