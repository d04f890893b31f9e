/*
 * Parcelable record for one app entry: ids, label, package, activity name and several flags. Each
 * constructor fills a different subset of fields. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, so a new parcelled field has to go into both at
 * matching positions.
 */
package com.nornera.rlauncher.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppInfo implements Parcelable {

    /**
     * Always false for AppInfo.
     */
    public boolean isSection() {
        return false;
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
    private int images;
    public boolean isSorted;
    /**
     * Stays -1 unless the first constructor or the Parcel constructor supplies an id.
     */
    public long mID = -1;
    public boolean isHidden;
    public boolean isLocked;
    public boolean isCurrentUser;
    public boolean isSelected = false;
    public String label;
    public String resIdName;
    public String pkg;
    public String activityInfoName;
    public String userId = "";

    public AppInfo(long id, String uId, String name, String pkgName, String ActName, boolean hidden, boolean locked, boolean current) {
        // This early true is overwritten by the current argument, so only that argument decides
        // the final value.
        this.isCurrentUser = true;
        this.mID = id;
        this.userId = uId;
        this.label = name;
        this.pkg = pkgName;
        this.activityInfoName = ActName;
        this.isHidden = hidden;
        this.isLocked = locked;
        this.isCurrentUser = current;
    }

    /**
     * This overload does not set mID, so it stays -1; it is the only constructor that sets
     * resIdName.
     */
    public AppInfo(String pkgName, String name, String ActName, String uId, boolean current, boolean locked, String resName) {
        this.isCurrentUser = true;
        this.pkg = pkgName;
        this.label = name;
        this.activityInfoName = ActName;
        this.userId = uId;
        this.isCurrentUser = current;
        this.isLocked = locked;
        this.resIdName = resName;
    }

    public AppInfo() {
        this.isCurrentUser = true;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each boolean comes back from one byte, and
     * any non-zero byte counts as true.
     */
    private AppInfo(Parcel in) {
        this.isCurrentUser = true;
        this.mID = in.readLong();
        this.userId = in.readString();
        this.label = in.readString();
        this.pkg = in.readString();
        this.activityInfoName = in.readString();
        this.images = in.readInt();
        this.isSorted = in.readByte() != 0;
        this.isHidden = in.readByte() != 0;
        this.isLocked = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.isCurrentUser = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // resIdName is not written, so after a parcel round trip it comes back null.
        dest.writeLong(this.mID);
        dest.writeString(this.userId);
        dest.writeString(this.label);
        dest.writeString(this.pkg);
        dest.writeString(this.activityInfoName);
        dest.writeInt(this.images);
        // Each boolean is written as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.isSorted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isHidden ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLocked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isCurrentUser ? (byte) 1 : (byte) 0);
    }

}
