/*
 * Plain data record whose constructor sets only name; every other field keeps its Java default.
 */
package com.nornera.rlauncher.model;

public class AdItem {
    public int id;
    public String isHot;
    public String name;
    public boolean isNew;
    public String pkg;
    public String image;

    public AdItem(String name) {
        this.name = name;
    }
}
