/*
 * ActiveAndroid row in ThemeAppIconsTable that links an icon label to a theme package, a resource
 * id name and a type string. ThemeAppIconsManager looks rows up and deletes them by label.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ThemeAppIconsTable")
public class ThemeAppIcon extends Model {

    @Column(name = "themePkg")
    public String themePkg;

    /**
     * Queries must use the column name exactly as written here.
     */
    @Column(name = "themResIdName")
    public String themResIdName;

    @Column(name = "label")
    public String label;

    @Column(name = "type")
    public String type;

    public ThemeAppIcon() {
    }

    public void setThemeAppIconsInfo(String themePkg, String themeResIdName, String label, String type) {
        this.themePkg = themePkg;
        this.themResIdName = themeResIdName;
        this.label = label;
        this.type = type;
    }
}
