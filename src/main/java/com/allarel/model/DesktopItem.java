package com.allarel.model;

import android.graphics.Bitmap;
import android.view.View;

/** DesktopItem Model Class **/
public class DesktopItem {

    /**
     * Widget size in dp; both sides default to 150 unless a caller sets them.
     */
    public int widgetHeightDp = 150;
    public int widgetWidthDp = 150;
    public String time;
    public String url;
    /**
     * The menus set this to "AppEmpty" after deleting the item from the database.
     */
    public String type;
    public String label = "";
    public String pkg;
    public String resIdName;
    /**
     * The menus recycle and null this on removal, so check it for null before use.
     */
    public Bitmap icon;
    /**
     * -1 until an id is assigned; of the constructors only the int-id one sets it.
     */
    public long mID = -1;
    /**
     * Items start on the desktop; only the parentId constructor assigns another folder.
     */
    public String parentFolder = "Desktop";
    /**
     * These four fields default to -1 and no constructor sets them.
     */
    public int xP = -1;
    public int yP = -1;
    public int xL = -1;
    public int yL = -1;
    public int folderIconIndex;
    public boolean isHidden;
    public boolean isLocked = false;
    public boolean isSystemWidget = false;
    public int widgetId;
    public String themePackage;
    public String themeResIdName;
    public boolean useTheme = false;
    public boolean useMask = false;
    public boolean isDraging;
    public View view;
    public String infoName;
    public int noti_count;
    public int notiColor;
    /**
     * Constructors without user arguments keep an empty userId and isCurrentUser true.
     */
    public String userId = "";
    public boolean isCurrentUser = true;

    /**
     * constructor
     *
     * @param userId        user id
     * @param label         item label
     * @param type          item type
     * @param pkg           packageName
     * @param infoName      infoName
     * @param isHidden      isHidden
     * @param isLocked      isLocked
     * @param notiCount     notification Count
     * @param isCurrentUser isCurrentUser
     */
    public DesktopItem(String userId, String label, String type, String pkg, String infoName, boolean isHidden, boolean isLocked,int notiCount, boolean isCurrentUser) {
        // Theme fields stay unset here, so useTheme and useMask remain false.
        this.userId = userId;
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.noti_count = notiCount;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * constructor
     *
     * @param userId        user id
     * @param label         item label
     * @param type          item type
     * @param pkg           pkg
     * @param infoName      infoName
     * @param isHidden      isHidden
     * @param isLocked      isLocked
     * @param notiCount     notification Count
     * @param hasThemePair  hasThemePair
     * @param hasThemeMask  hasThemeMask
     * @param themePkg      theme pkg
     * @param themeResIdName    theme resId name
     * @param isCurrentUser isCurrentUser
     */
    public DesktopItem(String userId, String label, String type, String pkg, String infoName, boolean isHidden, boolean isLocked,int notiCount, boolean hasThemePair, boolean hasThemeMask, String themePkg, String themeResIdName, boolean isCurrentUser) {
        // Same as the constructor above, plus the theme package, resource name and mask flags.
        this.userId = userId;
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.isLocked = isLocked;
        this.noti_count = notiCount;
        this.useTheme = hasThemePair;
        this.useMask = hasThemeMask;
        this.themePackage = themePkg;
        this.themeResIdName = themeResIdName;
        this.isCurrentUser = isCurrentUser;
    }

    /**
     * constructor
     *
     * @param label     item label
     * @param type      item type
     * @param resId     resId
     * @param pkg       packageName
     * @param notiCount notification Count
     */
    public DesktopItem(String label, String type, String resId, String pkg, int notiCount) {
        // Sets isHidden and isLocked to false explicitly, the same as their field defaults.
        this.label = label;
        this.type = type;
        this.resIdName = resId;
        this.pkg = pkg;
        this.isHidden = false;
        this.isLocked = false;
        this.noti_count = notiCount;
    }

    /**
     * constructor
     *
     * @param label      item label
     * @param type       item type
     * @param resId      resId
     * @param pkg        packageName
     * @param isHidden   isHidden
     * @param notiCount  notification Count
     * @param folderIcon folderIcon num
     */
    public DesktopItem(String label, String type, String resId, String pkg, boolean isHidden, int notiCount, int folderIcon) {
        // folderIcon is stored in folderIconIndex; isLocked keeps its default of false.
        this.label = label;
        this.type = type;
        this.resIdName = resId;
        this.pkg = pkg;
        this.isHidden = isHidden;
        this.noti_count = notiCount;
        this.folderIconIndex = folderIcon;
    }

    /**
     * constructor
     *
     * @param label   item label
     * @param type    item type
     * @param resId   resId Name
     * @param pkgName packageName
     */
    public DesktopItem(String label, String type, String resId, String pkgName) {
        this.label = label;
        this.type = type;
        this.resIdName = resId;
        this.pkg = pkgName;
    }

    /**
     * constructor
     *
     * @param label           item label
     * @param type            item type
     * @param pkg             package
     * @param infoName        infoName
     * @param isHidden        isHidden
     * @param hasThemePair    hasThemePair
     * @param hasThemeMask    hasThemeMask
     * @param themePkg        theme package
     * @param themeResIdName  theme resId name
     * @param parentFolder    parent folder
     */
    public DesktopItem(String label, String type, String pkg, String infoName, boolean isHidden, boolean hasThemePair, boolean hasThemeMask, String themePkg, String themeResIdName, String parentFolder) {
        // A null parentFolder replaces the "Desktop" default with null.
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
        this.useTheme = hasThemePair;
        this.useMask = hasThemeMask;
        this.themePackage = themePkg;
        this.themeResIdName = themeResIdName;
        this.parentFolder = parentFolder;
    }

    /**
     * constructor
     *
     * @param mID         item id
     * @param label       item label
     * @param type        item type
     * @param resIdName   resId
     * @param packageName package name
     */
    public DesktopItem(int mID, String label, String type, String resIdName, String packageName) {
        // The int id widens to the long mID, so ids above Integer.MAX_VALUE cannot come through
        // here.
        this.mID = mID;
        this.label = label;
        this.type = type;
        this.resIdName = resIdName;
        this.pkg = packageName;
    }

    /**
     * constructor
     *
     * @param label item label
     * @param type  item type
     * @param pkg   package name
     * @param url   web_url
     * @param time  time
     */
    public DesktopItem(String label, String type, String pkg, String url, String time) {
        // AdAppContextMenu passes url and time on to AppItem when it opens the item.
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.url = url;
        this.time = time;
    }

    /**
     * constructor
     *
     * @param label    item label
     * @param type     item type
     * @param pkg      package name
     * @param infoName infoName
     * @param isHidden isHidden
     */
    public DesktopItem(String label, String type, String pkg, String infoName, boolean isHidden) {
        this.label = label;
        this.type = type;
        this.pkg = pkg;
        this.infoName = infoName;
        this.isHidden = isHidden;
    }

    /**
     * constructor
     *
     * @param label          item label
     * @param type           item type
     * @param resId          resId
     * @param pkg            package name
     * @param hasThemePair   if has theme pair icon it is true
     * @param hasThemeMask   if has theme mask it is true
     * @param themeTargetPkg theme target package name
     * @param themeTargetRes theme target arrayItem resId
     */
    public DesktopItem(String label, String type, String resId, String pkg, boolean hasThemePair, boolean hasThemeMask, String themeTargetPkg, String themeTargetRes) {
        // Theme target package and resource go into themePackage and themeResIdName.
        this.label = label;
        this.type = type;
        this.resIdName = resId;
        this.pkg = pkg;
        this.useTheme = hasThemePair;
        this.useMask = hasThemeMask;
        this.themePackage = themeTargetPkg;
        this.themeResIdName = themeTargetRes;
    }

    /**
     * default constructor
     */
    public DesktopItem() {
    }
}
