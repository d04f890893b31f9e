/*
 * Top-level container for the remote configuration: ads, apps, games, header, API keys, lock,
 * themes and wallpapers, each behind a getter and a setter. Every section is null until its setter
 * runs, so code reading a section must handle null when the configuration has not been filled in
 * or lacks that part.
 */
package com.nornera.rlauncher.model.config;

public class RemoteConfig {
    /**
     * Three fields carry an Obj suffix (headerObj, lockObj, themesObj) that their types lack. Any
     * name-based mapping onto this class depends on these exact field names.
     */
    private AdsSection appAds;
    private AppsSection apps;
    private GamesSection games;
    private HeaderSection headerObj;
    private ApiKeys keys;
    private LockSection lockObj;
    private ThemeSection themesObj;
    private WallpapersSection wallpapers;

    public AdsSection getAppAds() {
        return appAds;
    }

    public AppsSection getApps() {
        return apps;
    }

    public GamesSection getGames() {
        return games;
    }

    public HeaderSection getHeaderObj() {
        return headerObj;
    }

    public ApiKeys getKeys() {
        return keys;
    }

    public LockSection getLockObj() {
        return lockObj;
    }

    public ThemeSection getThemesObj() {
        return themesObj;
    }

    public WallpapersSection getWallpapers() {
        return wallpapers;
    }

    public void setAppAds(AdsSection appAds) {
        this.appAds = appAds;
    }

    public void setApps(AppsSection apps) {
        this.apps = apps;
    }

    public void setGames(GamesSection games) {
        this.games = games;
    }

    public void setHeaderObj(HeaderSection header) {
        this.headerObj = header;
    }

    public void setKeys(ApiKeys keys) {
        this.keys = keys;
    }

    public void setLockObj(LockSection lock) {
        this.lockObj = lock;
    }

    public void setThemesObj(ThemeSection themes) {
        this.themesObj = themes;
    }

    public void setWallpapers(WallpapersSection wallpapers) {
        this.wallpapers = wallpapers;
    }
}
