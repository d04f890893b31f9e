/*
 * Manages ThemeAppIcon rows: lookup by label, single saves, deletion, and batch insertion inside
 * one transaction.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class ThemeAppIconsManager {

    public List<ThemeAppIcon> getAll() {
        return new Select().from(ThemeAppIcon.class).execute();
    }

    /**
     * Returns every row with that label, since the label is not unique, and an empty list when
     * none match.
     */
    public List<ThemeAppIcon> getItem(String icon_label) {
        return new Select().from(ThemeAppIcon.class).where("label = ?", icon_label).execute();
    }

    public void save(String themePkg, String themeResIdName, String label, String type) {
        ThemeAppIcon themeAppIcons = new ThemeAppIcon();
        themeAppIcons.setThemeAppIconsInfo(themePkg, themeResIdName, label, type);
        themeAppIcons.save();
    }

    public void deleteAll() {
        new Delete().from(ThemeAppIcon.class).execute();
    }

    public void deleteItem(String label) {
        new Delete().from(ThemeAppIcon.class).where("label = ?", label).execute();
    }

    /**
     * Each entry is copied into a fresh ThemeAppIcon, so each save inserts a new row instead of
     * updating the object passed in.
     */
    public void bulkInsert(List<ThemeAppIcon> themeAppIconList) {
        // All saves share one transaction. If any save throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back every insert. An empty list commits nothing.
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < themeAppIconList.size(); i++) {
                ThemeAppIcon themeAppIcons = new ThemeAppIcon();
                themeAppIcons.themePkg = themeAppIconList.get(i).themePkg;
                themeAppIcons.themResIdName = themeAppIconList.get(i).themResIdName;
                themeAppIcons.label = themeAppIconList.get(i).label;
                themeAppIcons.type = themeAppIconList.get(i).type;
                themeAppIcons.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }
}
