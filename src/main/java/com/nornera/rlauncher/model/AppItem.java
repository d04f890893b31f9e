/*
 * Row model for a list entry that may or may not be an app, depending on isApp. The four
 * constructors each fill a different subset of fields and leave the rest at Java defaults, except
 * userId, which starts as an empty string.
 */
package com.nornera.rlauncher.model;

public class AppItem {

    public String name;
    public int imageid;
    public String pkg;
    public boolean isApp;
    public boolean isHidden;
    public String time;
    public String icon;
    public String userId = "";
    public String infoName;
    public boolean isLocked;
    public boolean isCurrentUser;

    public AppItem(String label, boolean isApp, int icon, String pkg, boolean isHide) {
        this.name = label;
        this.isApp = isApp;
        this.imageid = icon;
        this.pkg = pkg;
        this.isHidden = isHide;
    }

    /**
     * isApp, isHidden and isCurrentUser stay false, and userId stays empty.
     */
    public AppItem(String label, int icon, String pkg) {
        this.name = label;
        this.imageid = icon;
        this.pkg = pkg;
    }

    public AppItem(String userId, String label, boolean isApp, String pkg, String activityInfoName, boolean isHidden, boolean isLocked, boolean currentUser) {
        this.userId = userId;
        this.name = label;
        this.isApp = isApp;
        this.pkg = pkg;
        this.infoName = activityInfoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.isCurrentUser = currentUser;
    }

    /**
     * icon here is a String, separate from the int imageid that the first two constructors set.
     */
    public AppItem(String userId, String label, boolean isApp, String pkg, String icon, String time, boolean currentUser) {
        this.userId = userId;
        this.name = label;
        this.isApp = isApp;
        this.pkg = pkg;
        this.icon = icon;
        this.time = time;
        this.isCurrentUser = currentUser;
    }
}
