/*
 * Reads, adds and removes rows of HiddenAppInfo through ActiveAndroid queries.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class HiddenAppManager {

    public List<HiddenAppInfo> getAll() {
        return new Select().from(HiddenAppInfo.class).execute();
    }

    /**
     * Always inserts a new row, and saving the same package twice leaves two rows.
     */
    public void save(String name, String packageName, boolean isCurrentUser) {
        HiddenAppInfo item = new HiddenAppInfo();
        item.setHiddenAppPackageTable(name, packageName, isCurrentUser);
        item.save();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        // Matches on the Package column and the user flag only, so every duplicate row for that
        // pair is removed.
        new Delete().from(HiddenAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }
}
