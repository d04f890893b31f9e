/*
 * Lists, saves and deletes ThemeInfo rows through ActiveAndroid queries.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class ThemeInfoManager {
    public List<ThemeInfo> getAll() {
        return new Select().from(ThemeInfo.class).execute();
    }

    /**
     * Inserts a new row without checking for an existing one with the same pkgName.
     */
    public void save(int drawableID, String pkgName, String info, int bg_id, String iconName) {
        ThemeInfo themeInfo = new ThemeInfo();
        themeInfo.setThemeInfo(drawableID, pkgName, info, bg_id, iconName);
        themeInfo.save();
    }

    public void deleteAll() {
        new Delete().from(ThemeInfo.class).execute();
    }

    public void deleteItem(String pkgName) {
        // Removes every row with that package name, duplicates included.
        new Delete().from(ThemeInfo.class).where("pkgName = ?", pkgName).execute();
    }
}
