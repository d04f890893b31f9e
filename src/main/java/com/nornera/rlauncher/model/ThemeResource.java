/*
 * Pairs a resource name with its integer resource id, both public.
 */
package com.nornera.rlauncher.model;

public class ThemeResource {
    public int resId;
    public String themResIdName;

    public ThemeResource(String resName, int resId) {
        this.themResIdName = resName;
        this.resId = resId;
    }


}
