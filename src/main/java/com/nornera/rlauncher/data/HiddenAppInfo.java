/*
 * ActiveAndroid row in the HiddenAppsInfo table that records one hidden app by name and package,
 * along with a flag for the current user. HiddenAppManager fills it through
 * setHiddenAppPackageTable and then saves it.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "HiddenAppsInfo")
public class HiddenAppInfo extends Model {

    /**
     * Stays true for rows built with the no-arg constructor unless setHiddenAppPackageTable
     * changes it.
     */
    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    @Column(name = "Name")
    public String name;

    @Column(name = "Package")
    public String pkg;

    /**
     * ActiveAndroid needs a no-arg constructor to build rows when it loads query results.
     */
    public HiddenAppInfo() {
    }

    public void setHiddenAppPackageTable(String name, String packageName, boolean isCurrentUser) {
        this.name = name;
        this.pkg = packageName;
        this.isCurrentUser = isCurrentUser;
    }
}
