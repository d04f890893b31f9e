package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * Database access for task bar entries, matched by package plus the isCurrentUser flag, or by
 * name.
 */
public class TaskBarAppManager {

    public List<TaskBarAppInfo> getAll() {
        List<TaskBarAppInfo> taskBarAppInfos = new Select().from(TaskBarAppInfo.class).execute();
        return taskBarAppInfos;
    }

    /**
     * Returns null when no row matches. If duplicates exist, only one of them is returned.
     */
    public TaskBarAppInfo getItem(String packageName, boolean isCurrentUser) {
        return (TaskBarAppInfo) new Select().from(TaskBarAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).executeSingle();
    }

    /**
     * The action value is stored in the Info column and the category value in the appName column.
     */
    public void save(String userId, String name, String packageName, String action, String category, boolean isLocked, boolean isCurrentUser) {
        TaskBarAppInfo item = new TaskBarAppInfo();
        item.setTaskBarAppPackageTable(userId, name, packageName, action, category, isLocked, isCurrentUser);
        item.save();
    }

    public void deleteItem(String packageName, boolean isCurrentUser) {
        Delete delete = new Delete();
        delete.from(TaskBarAppInfo.class).where("Package = ? and isCurrentUser =?", packageName, isCurrentUser).execute();
    }

    /**
     * Matches on Name only, so rows are removed for both user flags.
     */
    public void deleteItem(String name) {
        Delete delete = new Delete();
        delete.from(TaskBarAppInfo.class).where("Name = ?", name).execute();
    }
}
