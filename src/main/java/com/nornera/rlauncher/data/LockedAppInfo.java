/*
 * ActiveAndroid row in the LockedAppsInfo table that records one locked app by name and package,
 * with a current-user flag. LockedAppManager sets it through setLockedAppPackageTable before
 * saving.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LockedAppsInfo")
public class LockedAppInfo extends Model {

    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    @Column(name = "Name")
    public String name;

    @Column(name = "Package")
    public String pkg;

    /**
     * The no-arg constructor lets ActiveAndroid create rows when it loads them.
     */
    public LockedAppInfo() {
    }

    public void setLockedAppPackageTable(String name, String packageName, boolean isCurrentUser) {
        this.name = name;
        this.pkg = packageName;
        this.isCurrentUser = isCurrentUser;
    }
}
