/*
 * ActiveAndroid row in ThemeInfoTable that records one installed theme. It holds two integer
 * resource ids, drawableID and bg_id, plus the theme's package name, an info string and an icon
 * name.
 */
package com.nornera.rlauncher.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "ThemeInfoTable")
public class ThemeInfo extends Model {

    @Column(name = "drawableID")
    public int drawableID;

    @Column(name = "pkgName")
    public String pkgName;

    @Column(name = "info")
    public String info;

    @Column(name = "bg_id")
    public int bg_id;

    @Column(name = "iconName")
    public String iconName;

    /**
     * ActiveAndroid creates rows through this constructor when it loads them.
     */
    public ThemeInfo() {
    }

    public void setThemeInfo(int drawableID, String pkgName, String info, int bg_id, String iconName) {
        this.drawableID = drawableID;
        this.pkgName = pkgName;
        this.info = info;
        this.bg_id = bg_id;
        this.iconName = iconName;
    }
}
