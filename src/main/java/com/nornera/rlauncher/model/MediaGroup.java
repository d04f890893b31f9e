/*
 * Wraps a list of FileItem children with an exclusion flag that starts false. The list is kept by
 * reference, so later changes the caller makes to that same list show through getChildren.
 */
package com.nornera.rlauncher.model;

import java.util.List;

public class MediaGroup {
    private List<FileItem> children;
    private boolean isExcludeFromMedia = false;

    public MediaGroup(List<FileItem> children) {
        this.children = children;
    }

    public List<FileItem> getChildren() {
        return this.children;
    }

    public void setChildren(List<FileItem> children) {
        this.children = children;
    }

    public boolean isExcludeFromMedia() {
        return this.isExcludeFromMedia;
    }

    public void setExcludeFromMedia(boolean excludeFromMedia) {
        this.isExcludeFromMedia = excludeFromMedia;
    }
}
