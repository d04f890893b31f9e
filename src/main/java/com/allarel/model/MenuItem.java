package com.allarel.model;

/** Menu Item Model Class **/
public class MenuItem {
    public String label;
    /**
     * Holds a drawable resource id; the menus set it as the row image's background.
     */
    public int icon;
    public String action;
}
