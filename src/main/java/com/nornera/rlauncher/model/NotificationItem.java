/*
 * Holds what is gathered for one notification entry: icon bitmap, title and text, a count, the
 * package, the posting time and the PendingIntent to fire. The constructor stores each argument as
 * given, without copying or checking for null.
 */
package com.nornera.rlauncher.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class NotificationItem {
    public Bitmap icon;
    public String tv_title;
    public String tv_text;
    public String id;
    public long postTime;
    public String pack;
    public PendingIntent pendingIntent;
    public int count;

    public NotificationItem(String id, Bitmap bit, String title, String text,int count, String pack, long postTime, PendingIntent pendingIntent) {
        this.id = id;
        this.icon = bit;
        this.tv_title = title;
        this.tv_text = text;
        this.count = count;
        this.pack = pack;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;

    }
}
