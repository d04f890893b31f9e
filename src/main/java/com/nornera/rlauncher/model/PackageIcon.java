/*
 * Pairs a package name with an icon name. The one-argument constructor leaves iconName null.
 */
package com.nornera.rlauncher.model;

public class PackageIcon {
    public String iconName;
    public String pkgName;

    public PackageIcon(String pakageName, String url) {
        this.pkgName = pakageName;
        this.iconName = url;
    }

    public PackageIcon(String pakageName) {
        this.pkgName = pakageName;
    }
}
