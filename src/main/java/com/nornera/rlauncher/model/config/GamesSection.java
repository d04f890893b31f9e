/*
 * Config section holding an AdItem list of games that starts empty, plus a base URL. setGames
 * stores the caller's list by reference, so a null argument leaves getGames returning null.
 */
package com.nornera.rlauncher.model.config;

import com.nornera.rlauncher.model.AdItem;
import java.util.ArrayList;

public class GamesSection {
    private String baseUrl;
    ArrayList<AdItem> games = new ArrayList<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public ArrayList<AdItem> getGames() {
        return games;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setGames(ArrayList<AdItem> games) {
        this.games = games;
    }


}
