package com.allarel.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.allarel.model.DesktopItem;

import java.util.List;

/**
 * One table for desktop cells, widgets and folder entries, told apart by parentFolder: "Desktop"
 * (one row per grid cell, AppEmpty cells included), "Widgets", or the label of the folder holding
 * the row. The columns mirror DesktopItem. Order arguments are "ASC" or "DESC" on Id.
 */
@Table(name = "DesktopItems")
public class DesktopItemDb extends Model {

    @Column(name = "xP")
    public int xP = -1;

    @Column(name = "yP")
    public int yP = -1;

    @Column(name = "xL")
    public int xL = -1;

    @Column(name = "yL")
    public int yL = -1;

    @Column(name = "label")
    public String label = "";

    @Column(name = "type")
    public String type;

    @Column(name = "pkg")
    public String pkg;

    @Column(name = "infoName")
    public String infoName;

    @Column(name = "resIdName")
    public String resIdName;

    @Column(name = "url")
    public String url;

    @Column(name = "time")
    public String time;

    @Column(name = "userId")
    public String userId = "";

    @Column(name = "parentFolder")
    public String parentFolder = "Desktop";

    @Column(name = "themePackage")
    public String themePackage;

    @Column(name = "themeResIdName")
    public String themeResIdName;

    @Column(name = "useTheme")
    public boolean useTheme = false;

    @Column(name = "useMask")
    public boolean useMask = false;

    @Column(name = "isHidden")
    public boolean isHidden = false;

    @Column(name = "isLocked")
    public boolean isLocked = false;

    @Column(name = "isSystemWidget")
    public boolean isSystemWidget = false;

    @Column(name = "isCurrentUser")
    public boolean isCurrentUser = true;

    @Column(name = "widgetId")
    public int widgetId;

    @Column(name = "widgetWidthDp")
    public int widgetWidthDp = 150;

    @Column(name = "widgetHeightDp")
    public int widgetHeightDp = 150;

    @Column(name = "noti_count")
    public int noti_count;

    @Column(name = "folderIconIndex")
    public int folderIconIndex;

    @Column(name = "notiColor")
    public int notiColor;

    public DesktopItemDb() {
    }

    public static List<DesktopItemDb> getAll(String parentFolder, String order) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ?", parentFolder).orderBy("Id " + order).execute();
    }

    /**
     * The first `grid` rows of the folder, i.e. the cells of a grid of that size.
     */
    public static List<DesktopItemDb> getGridData(String parentFolder, String order, int grid) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ?", parentFolder).orderBy("Id " + order).limit(grid).execute();
    }

    public static List<DesktopItemDb> getItemByLabel(String label, String parentFolder) {
        return new Select().from(DesktopItemDb.class).where("label = ? and parentFolder = ?", label, parentFolder).execute();
    }

    /**
     * AppEmpty rows in grid order, so they are filled from the first cell on.
     */
    public static List<DesktopItemDb> getEmptySlots(String parentFolder) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ? and type = ?", parentFolder, "AppEmpty").orderBy("Id ASC").execute();
    }

    public static List<DesktopItemDb> getAdsItem(String parentFolder) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ? and type = ?", parentFolder, "AppAdIcon").orderBy("Id ASC").execute();
    }

    /**
     * Desktop rows at this portrait cell (byPortrait) or landscape cell; widget rows never match.
     */
    public static List<DesktopItemDb> getItemByXpYp(int x, int y, boolean byPortrait) {
        String clause = byPortrait ? "parentFolder = ? and xP = ? and yP = ?" : "parentFolder = ? and xL = ? and yL = ?";
        return new Select().from(DesktopItemDb.class).where(clause, "Desktop", x, y).orderBy("Id ASC").execute();
    }

    /**
     * The app's rows in every folder, for one user profile.
     */
    public static List<DesktopItemDb> getItemByPkg(String pkg, String className, boolean isCurrentUser) {
        return new Select().from(DesktopItemDb.class).where("pkg = ? and infoName = ? and isCurrentUser = ?", pkg, className, isCurrentUser).execute();
    }

    public static List<DesktopItemDb> getItemsByType(String type) {
        return new Select().from(DesktopItemDb.class).where("type = ?", type).execute();
    }

    public static List<DesktopItemDb> getFolderByLabel(String label, String type) {
        return new Select().from(DesktopItemDb.class).where("label = ? and type = ?", label, type).orderBy("Id ASC").execute();
    }

    /**
     * The launcher's own widget with this id (not an AppWidgetHost widget).
     */
    public static List<DesktopItemDb> getSearchWidget(String parentFolder, int widgetId, String order) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ? and widgetId = ? and isSystemWidget = ?", parentFolder, widgetId, false).orderBy("Id " + order).execute();
    }

    /**
     * Null when there is no such widget.
     */
    public static DesktopItemDb getSystemWidget(String parentFolder, boolean isSystemWidget, int widgetId, String order) {
        return new Select().from(DesktopItemDb.class).where("parentFolder = ? and isSystemWidget = ? and widgetId = ?", parentFolder, isSystemWidget, widgetId).orderBy("Id " + order).executeSingle();
    }

    public static void removeWidget(int widgetId) {
        new Delete().from(DesktopItemDb.class).where("parentFolder = ? and widgetId = ?", "Widgets", widgetId).execute();
    }

    /**
     * Finds the row by item.mID. A Desktop row becomes an AppEmpty cell at the same place, so the
     * slot is kept; a row in a folder is deleted. Nothing happens when there is no row.
     */
    public static void deleteItem(DesktopItem item) {
        DesktopItemDb row = load(DesktopItemDb.class, item.mID);
        if (row == null) {
            return;
        }
        if ("Desktop".equals(row.parentFolder)) {
            row.setEmpty();
            row.save();
        } else {
            row.delete();
        }
    }

    /**
     * The folder's desktop cell becomes AppEmpty and the apps in it are deleted.
     */
    public static void deleteAppFolder(String folderLabel) {
        List<DesktopItemDb> folders = new Select().from(DesktopItemDb.class).where("parentFolder = ? and label = ? and type = ?", "Desktop", folderLabel, "AppFolderIcon").execute();
        for (int i = 0; i < folders.size(); i++) {
            folders.get(i).setEmpty();
            folders.get(i).save();
        }
        new Delete().from(DesktopItemDb.class).where("parentFolder = ?", folderLabel).execute();
    }

    public static void updateItemPortrait(DesktopItem item) {
        DesktopItemDb row = load(DesktopItemDb.class, item.mID);
        if (row != null) {
            row.xP = item.xP;
            row.yP = item.yP;
            row.save();
        }
    }

    public static void updateItemLandscape(DesktopItem item) {
        DesktopItemDb row = load(DesktopItemDb.class, item.mID);
        if (row != null) {
            row.xL = item.xL;
            row.yL = item.yL;
            row.save();
        }
    }

    /**
     * Turns the row into an empty cell: everything back to the defaults except parentFolder and
     * the four coordinates.
     */
    private void setEmpty() {
        label = "";
        type = "AppEmpty";
        pkg = null;
        infoName = null;
        resIdName = null;
        url = null;
        time = null;
        userId = "";
        themePackage = null;
        themeResIdName = null;
        useTheme = false;
        useMask = false;
        isHidden = false;
        isLocked = false;
        isSystemWidget = false;
        isCurrentUser = true;
        widgetId = 0;
        widgetWidthDp = 150;
        widgetHeightDp = 150;
        noti_count = 0;
        folderIconIndex = 0;
        notiColor = 0;
    }
}
