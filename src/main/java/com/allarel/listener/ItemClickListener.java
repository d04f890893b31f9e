package com.allarel.listener;

/** Callback interface for view item clicks **/
public interface ItemClickListener {
    /**
     * AppContextMenu calls this with (0, 0) after removing an item from the desktop.
     */
    void onItemClick(int pos, int method);
}
