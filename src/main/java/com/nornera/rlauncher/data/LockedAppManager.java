/*
 * Reads, adds and removes LockedAppInfo rows through ActiveAndroid queries.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class LockedAppManager {

    public List<LockedAppInfo> getAll() {
        return new Select().from(LockedAppInfo.class).execute();
    }

    /**
     * No existing row is checked first, so repeated calls add duplicate rows.
     */
    public void save(String name, String packageName, boolean isCurrentUser) {
        LockedAppInfo item = new LockedAppInfo();
        item.setLockedAppPackageTable(name, packageName, isCurrentUser);
        item.save();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        // Removes every row whose Package and isCurrentUser columns both match.
        new Delete().from(LockedAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    public void deleteAll() {
        // With no where clause, this empties the whole LockedAppsInfo table.
        new Delete().from(LockedAppInfo.class).execute();
    }
}
