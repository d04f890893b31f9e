/*
 * ActiveAndroid row in the TaskBarAppInfo table for one app pinned to the task bar. It holds a
 * user id, a name, a package, an activity, a label, a locked flag and a current-user flag.
 * TaskBarAppManager looks rows up by package and user flag and can delete them by name.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "TaskBarAppInfo")
public class TaskBarAppInfo extends Model {
    /**
     * Defaults to an empty string rather than null for rows whose setter is never called.
     */
    @Column(name = "userId")
    public String userId = "";

    @Column(name = "Name")
    public String name;

    @Column(name = "Package")
    public String pkg;

    /**
     * The field is named infoName, but queries must use the column name Info.
     */
    @Column(name = "Info")
    public String infoName;

    @Column(name = "appName")
    public String appName;

    /**
     * Defaults to unlocked and to the current user until the setter overrides them.
     */
    @Column(name = "isLocked")
    public boolean isLocked = false;

    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    public TaskBarAppInfo() {
    }

    /**
     * Info and appName receive the activity name and label passed in from TaskBarAppManager.save.
     */
    public void setTaskBarAppPackageTable(String userId, String name, String packageName, String activityInfoName, String appName, boolean isLocked, boolean isCurrentUser) {
        this.userId = userId;
        this.name = name;
        this.pkg = packageName;
        this.infoName = activityInfoName;
        this.appName = appName;
        this.isLocked = isLocked;
        this.isCurrentUser = isCurrentUser;
    }
}
