package com.allarel.window;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.allarel.listener.ItemClickListener;
import com.allarel.model.DesktopItem;
import com.d.helper.WidgetHelper;

import desktop.CustomViews.DesktopView;
import desktop.CustomViews.FolderView;
import desktop.CustomViews.LockableScrollView;

import java.util.ArrayList;

/**
 * Window that shows an app folder's contents over the desktop: the folder's title above a
 * scrollable FolderView. DesktopView adds getMenu() to itself and removes it again.
 */
public class AppFolderWindow {

    private final View viewContainer;
    private final FolderView folderView;

    public AppFolderWindow(Context context, ArrayList<DesktopItem> data, String folderTitle, DesktopView desktopView) {
        viewContainer = LayoutInflater.from(context).inflate(R.layout.app_folder_window, null, false);
        ((TextView) viewContainer.findViewById(R.id.folder_title)).setText(folderTitle);

        LockableScrollView folderScroll = viewContainer.findViewById(R.id.folder_scroll);
        folderView = viewContainer.findViewById(R.id.folder_view);

        // FolderView adds its menus to the desktop and locks the scroll while an icon is dragged.
        folderView.desktopView = desktopView;
        folderView.setFolderViewScroll(folderScroll);
        folderView.setLockedAppsFolder(folderTitle.equals(context.getString(R.string.locked_apps)));
        folderView.setIconBg(desktopView.getIconBg());
        folderView.setViews(data, WidgetHelper.convertDpToPixel(context, 65), WidgetHelper.convertDpToPixel(context, 25));
    }

    /** The same root view on every call, so the desktop can add and remove it. */
    public View getMenu() {
        return viewContainer;
    }

    public void showMenu(int x, int y) {
        viewContainer.setVisibility(View.VISIBLE);
        viewContainer.setX(x);
        viewContainer.setY(y);
    }

    /** FolderView reports every tap and every drop outside it here. */
    public void setOnViewClickListener(ItemClickListener listener) {
        folderView.setOnViewClickListener(listener);
    }
}
