/*
 * Queries, inserts and deletes TaskBarAppInfo rows through ActiveAndroid.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class TaskBarAppManager {

    public List<TaskBarAppInfo> getAll() {
        return new Select().from(TaskBarAppInfo.class).execute();
    }

    /**
     * executeSingle returns the first matching row, or null when no row has that package and user
     * flag.
     */
    public TaskBarAppInfo getItem(String packageName, boolean isCurrentUser) {
        // The where clause names columns such as Package, not Java fields such as pkg.
        return new Select().from(TaskBarAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).executeSingle();
    }

    /**
     * The activity name is stored in the Info column and the label in the appName column.
     */
    public void save(String userId, String name, String packageName, String activityInfoName, String appName, boolean isLocked, boolean isCurrentUser) {
        TaskBarAppInfo item = new TaskBarAppInfo();
        item.setTaskBarAppPackageTable(userId, name, packageName, activityInfoName, appName, isLocked, isCurrentUser);
        item.save();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        // Removes all rows for the package and user pair, duplicates included.
        new Delete().from(TaskBarAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    public void deleteItem(String name) {
        // This overload matches the Name column alone, so rows for every user flag with that name
        // are removed.
        new Delete().from(TaskBarAppInfo.class).where("Name = ?", name).execute();
    }
}
