package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Same access pattern as HiddenAppManager, but on the separate LockedAppsInfo table.
 */
public class LockedAppManager {

    public List<LockedAppInfo> getAll() {
        List<LockedAppInfo> hiddenAppInfos = new Select().from(LockedAppInfo.class).execute();
        return hiddenAppInfos;
    }

    /**
     * This always inserts, so repeated saves of one package create duplicate rows.
     */
    public void save(String name, String packageName, boolean isCurrentUser) {
        LockedAppInfo item = new LockedAppInfo();
        item.setHiddenAppPackageTable(name, packageName, isCurrentUser);
        item.save();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        Delete delete = new Delete();
        delete.from(LockedAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    /**
     * Empties the whole table, for both user flags.
     */
    public void deleteAll() {
        Delete delete = new Delete();
        delete.from(LockedAppInfo.class).execute();
    }
}
