package com.nornera.rlauncher.model;

/**
 * Track metadata. The constructor and setters store every value as given, with no checks.
 */
public class Song
{
    private long mId;
    private String mData;
    private String mTitle;
    private String mDisplayName;
    private String mArtist;
    private long mDuration;

    /**
     * Arguments run id, artist, title, data, displayName, duration, which differs from the field
     * order.
     */
    public Song(long id, String artist, String title, String data, String displayName, long duration) {
        this.mId = id;
        this.mArtist = artist;
        this.mTitle = title;
        this.mData = data;
        this.mDisplayName = displayName;
        this.mDuration = duration;
    }

    public long getmId() {
        return this.mId;
    }

    public String getmArtist() {
        return this.mArtist;
    }

    public String getmTitle() {
        return this.mTitle;
    }

    public String getmData() {
        return this.mData;
    }

    public String getmDisplayName() {
        return this.mDisplayName;
    }

    /**
     * Returned exactly as stored, with no unit conversion here.
     */
    public long getmDuration() {
        return this.mDuration;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setmData(String mData) {
        this.mData = mData;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setmDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public void setmArtist(String mArtist) {
        this.mArtist = mArtist;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }
}
