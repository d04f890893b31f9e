/*
 * Wraps a path as a File at construction. size and lastModified stay 0 and null until a caller
 * sets them.
 */
package com.nornera.rlauncher.model;

import java.io.File;
import java.util.Date;

/**
 * One file or folder, with the size and last-modified date shown in its properties.
 */
public class FileItem {
    private File path;
    private long size;
    private Date lastModified;

    /**
     * Nothing is read from disk here, so size and date must be filled in separately.
     */
    public FileItem(String path) {
        this.path = new File(path);
    }

    public File getPath() {
        return path;
    }

    public String getName() {
        return path.getName();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }
}
