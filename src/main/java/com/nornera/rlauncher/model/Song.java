/*
 * Mutable description of one audio track: id, artist, title, data string, display name and
 * duration, each with a getter and a setter. The constructor takes artist before title and data
 * before displayName, which differs from the field order. Since the middle four arguments are all
 * Strings, the compiler cannot catch a swapped position, so check argument order when calling it.
 */
package com.nornera.rlauncher.model;

public class Song
{
    private long mId;
    private String mData;
    private String mTitle;
    private String mDisplayName;
    private String mArtist;
    private long mDuration;

    public Song(long id, String artist, String title, String data, String displayName, long duration) {
        this.mId = id;
        this.mArtist = artist;
        this.mTitle = title;
        this.mData = data;
        this.mDisplayName = displayName;
        this.mDuration = duration;
    }

    public long getId() {
        return this.mId;
    }

    public String getArtist() {
        return this.mArtist;
    }

    public String getTitle() {
        return this.mTitle;
    }

    public String getData() {
        return this.mData;
    }

    public String getDisplayName() {
        return this.mDisplayName;
    }

    public long getDuration() {
        return this.mDuration;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setData(String mData) {
        this.mData = mData;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }
}
