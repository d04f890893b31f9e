/*
 * Converts launcher items between stored DesktopItemDb rows and in-memory DesktopItem objects, and
 * builds the views that show desktop widgets. Reads copy each row field by field into a new
 * DesktopItem, keeping the row id in mID. Writes either insert new rows or overwrite existing rows
 * found by position, empty slot, package, type or label. Rows are grouped by the parentFolder
 * string, where "Desktop", "Widgets" and "Locked Apps" get special handling, and a coordinate of
 * -1 marks an item with no grid cell. Every member is static and no state is kept between calls,
 * so callers may use the methods in any order.
 */
package com.d.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.welrovan.widget.BatteryWidget;
import com.welrovan.widget.ClockWidget;
import com.welrovan.widget.MusicWidget;
import com.welrovan.widget.RamWidget;
import com.welrovan.widget.SearchWidget;
import com.welrovan.widget.StorageWidget;
import com.welrovan.widget.WeatherWidget;

import desktop.CustomViews.DesktopView;

import java.util.ArrayList;
import java.util.List;

public class WidgetHelper {

	/**
	 * These ids select a built-in widget in getWidget, but only when isSystemWidget is false; for
	 * system widgets widgetId is passed unchanged to MainActivity.createWidget, so these values
	 * are not reserved there.
	 */
	public static final int CLOCK_WIDGET_ID = 10001;
	public static final int BATTERY_WIDGET_ID = 10002;
	public static final int STORAGE_WIDGET_ID = 10003;
	public static final int WEATHER_WIDGET_ID = 10004;
	public static final int RAM_WIDGET_ID = 10005;
	public static final int SEARCH_WIDGET_ID = 10006;
	public static final int MUSIC_WIDGET_ID = 10007;

	/**
	 * Creates a new row inside folder `folderName`. All four coordinates are -1 because the item has
	 * no grid cell of its own.
	 */
	public static void addToFolder(String folderName, DesktopItem mDesktopItem) {
		DesktopItemDb desktopItemDb = new DesktopItemDb();
		desktopItemDb.xL = -1;
		desktopItemDb.yL = -1;
		desktopItemDb.xP = -1;
		desktopItemDb.yP = -1;
		desktopItemDb.pkg = mDesktopItem.pkg;
		desktopItemDb.label = mDesktopItem.label;
		desktopItemDb.type = mDesktopItem.type;
		desktopItemDb.userId = mDesktopItem.userId;
		desktopItemDb.useMask = mDesktopItem.useMask;
		desktopItemDb.widgetId = mDesktopItem.widgetId;
		desktopItemDb.widgetWidthDp = mDesktopItem.widgetWidthDp;
		desktopItemDb.widgetHeightDp = mDesktopItem.widgetHeightDp;
		desktopItemDb.parentFolder = folderName;
		desktopItemDb.useTheme = mDesktopItem.useTheme;
		desktopItemDb.themePackage = mDesktopItem.themePackage;
		desktopItemDb.themeResIdName = mDesktopItem.themeResIdName;
		desktopItemDb.url = mDesktopItem.url;
		desktopItemDb.resIdName = mDesktopItem.resIdName;
		desktopItemDb.time = mDesktopItem.time;
		desktopItemDb.infoName = mDesktopItem.infoName;
		desktopItemDb.noti_count = mDesktopItem.noti_count;
		desktopItemDb.folderIconIndex = mDesktopItem.folderIconIndex;
		desktopItemDb.isHidden = mDesktopItem.isHidden;
		desktopItemDb.isLocked = mDesktopItem.isLocked;
		desktopItemDb.isSystemWidget = mDesktopItem.isSystemWidget;
		desktopItemDb.isCurrentUser = mDesktopItem.isCurrentUser;
		// The value save() returns is not written back to mDesktopItem, so unlike saveSingleItem
		// the caller's item keeps its previous mID.
		desktopItemDb.save();
	}

	/**
	 * Writes item into an existing row rather than inserting one: first the desktop's ad row,
	 * otherwise its first empty slot, and if neither exists nothing is saved. The coordinates are
	 * not copied, so the item takes over the chosen row's grid position. Only element 0 of either
	 * list is changed, even when several rows match.
	 */
	public static void addUpdateAdItem(DesktopItem item, String desktop) {

		List<DesktopItemDb> desktopItemDbs = DesktopItemDb.getAdsItem(desktop);

		if (desktopItemDbs.size() > 0) {
			desktopItemDbs.get(0).pkg = item.pkg;
			desktopItemDbs.get(0).label = item.label;
			desktopItemDbs.get(0).type = item.type;
			desktopItemDbs.get(0).useMask = item.useMask;
			desktopItemDbs.get(0).widgetId = item.widgetId;
			desktopItemDbs.get(0).widgetWidthDp = item.widgetWidthDp;
			desktopItemDbs.get(0).widgetHeightDp = item.widgetHeightDp;
			desktopItemDbs.get(0).parentFolder = item.parentFolder;
			desktopItemDbs.get(0).useTheme = item.useTheme;
			desktopItemDbs.get(0).themePackage = item.themePackage;
			desktopItemDbs.get(0).themeResIdName = item.themeResIdName;
			desktopItemDbs.get(0).url = item.url;
			desktopItemDbs.get(0).resIdName = item.resIdName;
			desktopItemDbs.get(0).time = item.time;
			desktopItemDbs.get(0).infoName = item.infoName;
			desktopItemDbs.get(0).noti_count = item.noti_count;
			desktopItemDbs.get(0).folderIconIndex = item.folderIconIndex;
			desktopItemDbs.get(0).isHidden = item.isHidden;
			desktopItemDbs.get(0).isLocked = item.isLocked;
			desktopItemDbs.get(0).isSystemWidget = item.isSystemWidget;
			desktopItemDbs.get(0).save();
		} else {

			// The list is reused for the fallback query, so at most one row is overwritten on
			// either path.
			desktopItemDbs = DesktopItemDb.getEmptySlots(desktop);

			if (desktopItemDbs.size() > 0) {
				desktopItemDbs.get(0).pkg = item.pkg;
				desktopItemDbs.get(0).label = item.label;
				desktopItemDbs.get(0).type = item.type;
				desktopItemDbs.get(0).useMask = item.useMask;
				desktopItemDbs.get(0).widgetId = item.widgetId;
				desktopItemDbs.get(0).widgetWidthDp = item.widgetWidthDp;
				desktopItemDbs.get(0).widgetHeightDp = item.widgetHeightDp;
				desktopItemDbs.get(0).parentFolder = item.parentFolder;
				desktopItemDbs.get(0).useTheme = item.useTheme;
				desktopItemDbs.get(0).themePackage = item.themePackage;
				desktopItemDbs.get(0).themeResIdName = item.themeResIdName;
				desktopItemDbs.get(0).url = item.url;
				desktopItemDbs.get(0).resIdName = item.resIdName;
				desktopItemDbs.get(0).time = item.time;
				desktopItemDbs.get(0).infoName = item.infoName;
				desktopItemDbs.get(0).noti_count = item.noti_count;
				desktopItemDbs.get(0).folderIconIndex = item.folderIconIndex;
				desktopItemDbs.get(0).isHidden = item.isHidden;
				desktopItemDbs.get(0).isLocked = item.isLocked;
				desktopItemDbs.get(0).isSystemWidget = item.isSystemWidget;

				desktopItemDbs.get(0).save();
			}
		}

	}

	/**
	 * Wraps the widget view in a new LinearLayout, and gives both the wrapper and the child the
	 * same w×h size, with w and h read as dp. For example, 130×70 dp at densityDpi 320 becomes
	 * 260×140 px for each of them. Setting the child's params replaces any layout params the
	 * widget view already had.
	 */
	private static View addWidgetToView(Context context, View createwidhget, int w, int h) {

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				convertDpToPixel(context, w), convertDpToPixel(context, h));

		linearLayout.setLayoutParams(linearLayoutParams);

		LinearLayout.LayoutParams widgetLayout = new LinearLayout.LayoutParams(
				convertDpToPixel(context, w), convertDpToPixel(context, h));

		createwidhget.setLayoutParams(widgetLayout);

		linearLayout.addView(createwidhget);

		return linearLayout;
	}

	/**
	 * Scales by densityDpi / 160 (DENSITY_DEFAULT) and truncates toward zero with the int cast.
	 * For example, 35 dp at 420 dpi gives 35 × 2.625 = 91.875, which becomes 91 px.
	 */
	public static int convertDpToPixel(Context context, float dp) {
		return (int) (dp * ((float) context.getResources()
				.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	/**
	 * Renders the drawable into a new square bitmap and returns null for a null drawable. A
	 * drawable that is not square is stretched to fit, because its bounds are set to the full
	 * canvas. ARGB_4444 keeps 4 bits per channel, so the colours lose precision compared with
	 * ARGB_8888.
	 */
	public static Bitmap drawableToBitmap(Context context, Drawable drawable,
	                                      boolean isRes) {
		if (drawable == null) { // Don't do anything without a proper drawable
			return null;
		}
		int drawableIconSize;

		if (isRes) {

			// The icon size follows the grid preference: 0 gives 45 dp, 1 gives 40 dp and 2 gives
			// 35 dp. Any other value falls back to 45 dp. Non-resource drawables always get 35 dp.
			switch (LauncherPrefs.getGridPos(context)) {
				case 0:
					drawableIconSize = 45;
					break;
				case 1:
					drawableIconSize = 40;
					break;
				case 2:
					drawableIconSize = 35;
					break;
				default:
					drawableIconSize = 45;
					break;
			}
			drawableIconSize = convertDpToPixel(context, drawableIconSize);
		} else {
			drawableIconSize = convertDpToPixel(context, 35);
		}
		Bitmap bitmap;
		// Drawables that report no intrinsic size, such as a ColorDrawable (which returns -1), get
		// a 1×1 bitmap, so only their colour is kept.
		if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			bitmap = Bitmap.createBitmap(drawableIconSize, drawableIconSize,
					Bitmap.Config.ARGB_4444);
		} else {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444); // Single color bitmap of 1x1 pixel
		}
		Canvas canvas = new Canvas(bitmap);
		// The bounds are taken from the canvas, so they match whichever of the two bitmap sizes
		// was chosen above.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Loads drawable id from another installed package's resources and returns null on any
	 * failure. The id must belong to that package's resource table.
	 */
	public static Drawable getDrawableFromPackage(Context context, String pkg, int id) {
		Drawable icon = null;
		PackageManager manager = context.getPackageManager();

		try {
			// Throws PackageManager.NameNotFoundException when pkg is not installed, and the outer
			// catch turns that into a null result.
			Resources resources = manager.getResourcesForApplication(pkg);
			if (resources != null) {
				try {
					icon = resources.getDrawable(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// package not available: no icon
		}
		return icon;
	}

	/**
	 * Builds DesktopItem copies of every row in parentFolder. For "Desktop", the "Widgets" rows
	 * are added after them, so sortOrder orders each group separately and widgets always come
	 * last. parentFolder must not be null, or the equals call throws.
	 */
	public static ArrayList<DesktopItem> getData(String parentFolder,
	                                             String sortOrder) {
		List<DesktopItemDb> items = DesktopItemDb.getAll(parentFolder, sortOrder);

		if (parentFolder.equals("Desktop")) {
			items.addAll(DesktopItemDb.getAll("Widgets", sortOrder));
		}

		ArrayList<DesktopItem> mData = new ArrayList<DesktopItem>();
		for (int i = 0; i < items.size(); i++) {
			DesktopItem item1 = new DesktopItem();

			// mID carries the row id, which later lookups and updates use to find this row again.
			item1.mID = items.get(i).getId();
			item1.xL = items.get(i).xL;
			item1.yL = items.get(i).yL;
			item1.xP = items.get(i).xP;
			item1.yP = items.get(i).yP;
			item1.userId = items.get(i).userId;
			item1.pkg = items.get(i).pkg;
			item1.label = items.get(i).label;
			item1.type = items.get(i).type;
			item1.useMask = items.get(i).useMask;
			item1.widgetId = items.get(i).widgetId;
			item1.widgetWidthDp = items.get(i).widgetWidthDp;
			item1.widgetHeightDp = items.get(i).widgetHeightDp;
			item1.parentFolder = items.get(i).parentFolder;
			item1.useTheme = items.get(i).useTheme;
			item1.themePackage = items.get(i).themePackage;
			item1.themeResIdName = items.get(i).themeResIdName;
			item1.url = items.get(i).url;
			item1.resIdName = items.get(i).resIdName;
			item1.time = items.get(i).time;
			item1.infoName = items.get(i).infoName;
			item1.noti_count = items.get(i).noti_count;
			item1.folderIconIndex = items.get(i).folderIconIndex;
			item1.isHidden = items.get(i).isHidden;
			item1.isLocked = items.get(i).isLocked;
			item1.isSystemWidget = items.get(i).isSystemWidget;
			item1.notiColor = items.get(i).notiColor;
			item1.isCurrentUser = items.get(i).isCurrentUser;
			mData.add(item1);
		}

		return mData;
	}

	/**
	 * Same copy loop as getData, but the folder's rows come from the grid-specific query. The
	 * "Widgets" rows appended for "Desktop" are fetched without the grid value, so every grid gets
	 * the same widgets.
	 */
	public static ArrayList<DesktopItem> getGridData(String parentFolder,
	                                                 String sortOrder, int grid) {
		List<DesktopItemDb> items = DesktopItemDb.getGridData(parentFolder, sortOrder,
				grid);

		if (parentFolder.equals("Desktop")) {
			items.addAll(DesktopItemDb.getAll("Widgets", sortOrder));
		}
		ArrayList<DesktopItem> mData = new ArrayList<DesktopItem>();
		for (int i = 0; i < items.size(); i++) {
			DesktopItem item1 = new DesktopItem();

			item1.userId = items.get(i).userId;
			item1.mID = items.get(i).getId();
			item1.xL = items.get(i).xL;
			item1.yL = items.get(i).yL;
			item1.xP = items.get(i).xP;
			item1.yP = items.get(i).yP;
			item1.pkg = items.get(i).pkg;
			item1.label = items.get(i).label;
			item1.type = items.get(i).type;
			item1.useMask = items.get(i).useMask;
			item1.widgetId = items.get(i).widgetId;
			item1.widgetWidthDp = items.get(i).widgetWidthDp;
			item1.widgetHeightDp = items.get(i).widgetHeightDp;
			item1.parentFolder = items.get(i).parentFolder;
			item1.useTheme = items.get(i).useTheme;
			item1.themePackage = items.get(i).themePackage;
			item1.themeResIdName = items.get(i).themeResIdName;
			item1.url = items.get(i).url;
			item1.resIdName = items.get(i).resIdName;
			item1.time = items.get(i).time;
			item1.infoName = items.get(i).infoName;
			item1.noti_count = items.get(i).noti_count;
			item1.folderIconIndex = items.get(i).folderIconIndex;
			item1.isHidden = items.get(i).isHidden;
			item1.isLocked = items.get(i).isLocked;
			item1.isSystemWidget = items.get(i).isSystemWidget;
			item1.notiColor = items.get(i).notiColor;
			item1.isCurrentUser = items.get(i).isCurrentUser;

			mData.add(item1);
		}
		return mData;
	}

	/**
	 * Returns a wrapped view for the item. Built-in widgets are chosen by widgetId when
	 * isSystemWidget is false, and every other widget is delegated to MainActivity.
	 */
	public static View getWidget(Context mContext, DesktopItem desktopItem, DesktopView mDesktopView) {

		if (!desktopItem.isSystemWidget) {
			if (desktopItem.widgetId == CLOCK_WIDGET_ID) {
				ClockWidget view = new ClockWidget(mContext);
				// Each built-in widget except search uses a 130×70 dp wrapper.
				return addWidgetToView(mContext, view.getViewContainer(), 130, 70);
			} else if (desktopItem.widgetId == STORAGE_WIDGET_ID) {
				StorageWidget view = new StorageWidget(mContext);
				return addWidgetToView(mContext, view.getViewContainer(), 130, 70);
			} else if (desktopItem.widgetId == BATTERY_WIDGET_ID) {
				BatteryWidget view = new BatteryWidget(mContext);
				return addWidgetToView(mContext, view.getViewContainer(), 130, 70);
			} else if (desktopItem.widgetId == WEATHER_WIDGET_ID) {
				WeatherWidget view = new WeatherWidget(mContext);
				return addWidgetToView(mContext, view.getViewContainer(), 130, 70);
			} else if (desktopItem.widgetId == RAM_WIDGET_ID) {
				// The RAM widget is the only one given the item and the desktop view as well as
				// the context.
				RamWidget ramWidget = new RamWidget(mContext, desktopItem, mDesktopView);
				return addWidgetToView(mContext, ramWidget.getViewContainer(), 130, 70);
			} else if (desktopItem.widgetId == SEARCH_WIDGET_ID) {
				SearchWidget searchWidget = new SearchWidget(mContext);
				// The search widget spans the desktop view's pixel width minus 60 dp, turned back
				// into dp because addWidgetToView expects dp; its height is 40 dp. The width is
				// read at call time, so the result depends on the desktop view having been laid
				// out already.
				return addWidgetToView(mContext, searchWidget.getViewContainer(), (int) LauncherUtils.convertPixelsToDp(mDesktopView.getWidth() - convertDpToPixel(mContext, 60), mContext), 40);
			} else if (desktopItem.widgetId == MUSIC_WIDGET_ID) {
				MusicWidget musicWidget = new MusicWidget(mContext);
				return addWidgetToView(mContext, musicWidget.getViewContainer(), 130, 70);
			}
			// A non-system widgetId that matches none of the constants falls back to the clock
			// widget instead of returning null.
			ClockWidget view = new ClockWidget(mContext);
			return addWidgetToView(mContext, view.getViewContainer(), 130, 70);
		} else {
			// System widgets are sized from the dp width and height stored on the item, instead of
			// the fixed 130×70.
			LinearLayout ll = new LinearLayout(mContext);
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					convertDpToPixel(mContext, desktopItem.widgetWidthDp), convertDpToPixel(mContext, desktopItem.widgetHeightDp));
			ll.setLayoutParams(llParams);
			// mContext must actually be a MainActivity, otherwise this cast throws
			// ClassCastException.
			return ((MainActivity) mContext).createWidget(desktopItem.widgetId, ll);
		}
	}

	/**
	 * Reads every "Widgets" row in ascending order into new DesktopItem objects, with mID set to
	 * the row id.
	 */
	public static ArrayList<DesktopItem> getWidgetsData() {
		List<DesktopItemDb> items = DesktopItemDb.getAll("Widgets", "ASC");
		ArrayList<DesktopItem> mData = new ArrayList<DesktopItem>();
		for (int i = 0; i < items.size(); i++) {
			DesktopItem item1 = new DesktopItem();

			item1.mID = items.get(i).getId();
			item1.xL = items.get(i).xL;
			item1.yL = items.get(i).yL;
			item1.xP = items.get(i).xP;
			item1.yP = items.get(i).yP;
			item1.pkg = items.get(i).pkg;
			item1.label = items.get(i).label;
			item1.type = items.get(i).type;
			item1.useMask = items.get(i).useMask;
			item1.widgetId = items.get(i).widgetId;
			item1.widgetWidthDp = items.get(i).widgetWidthDp;
			item1.widgetHeightDp = items.get(i).widgetHeightDp;
			item1.parentFolder = items.get(i).parentFolder;
			item1.useTheme = items.get(i).useTheme;
			item1.themePackage = items.get(i).themePackage;
			item1.themeResIdName = items.get(i).themeResIdName;
			item1.url = items.get(i).url;
			item1.resIdName = items.get(i).resIdName;
			item1.time = items.get(i).time;
			item1.infoName = items.get(i).infoName;
			item1.noti_count = items.get(i).noti_count;
			item1.folderIconIndex = items.get(i).folderIconIndex;
			item1.isHidden = items.get(i).isHidden;
			item1.isLocked = items.get(i).isLocked;
			item1.isSystemWidget = items.get(i).isSystemWidget;
			mData.add(item1);
		}

		return mData;
	}

	/**
	 * Sets the lock flag on every stored row for the app. When unlocking, a row in the "Locked
	 * Apps" folder is removed instead of being flagged.
	 */
	public static void lockUnlockDesktopApp(String pkg, String className, boolean isCurrentUser, boolean isLocked) {
		List<DesktopItemDb> desktopItemDbs = DesktopItemDb.getItemByPkg(pkg, className, isCurrentUser);

		if (desktopItemDbs != null && desktopItemDbs.size() > 0) {
			DesktopItemDb pos = null;
			for (int i = 0; i < desktopItemDbs.size(); i++) {

				// When locking (isLocked true) this test never matches, so rows in "Locked Apps"
				// are flagged like every other row.
				if (desktopItemDbs.get(i).parentFolder.equals("Locked Apps") && !isLocked) {
					pos = desktopItemDbs.get(i);
				} else {
					desktopItemDbs.get(i).isLocked = isLocked;
					desktopItemDbs.get(i).save();
				}
			}
			// The deletion runs after the loop. If more than one row sits in "Locked Apps", pos
			// holds the last of them, and only that row is deleted.
			if (pos != null) {
				pos.delete();
			}
		}
	}

	/**
	 * On the first save for a grid, that is when no "Desktop" rows exist for it, every item is
	 * inserted as a new row. After that, only coordinates are synced onto existing rows, and items
	 * with no matching row are skipped rather than inserted.
	 */
	public static void saveData(ArrayList<DesktopItem> data, boolean isLandingPage, int grid) {

		if (DesktopItemDb.getGridData("Desktop", "ASC", grid).size() == 0) {
			for (int i = 0; i < data.size(); i++) {
				saveSingleItem(data.get(i));
			}
			return;
		}

		for (int i = 0; i < data.size(); i++) {
			// When isLandingPage is true, the row is found by the item's xP/yP and its xL/yL are
			// updated; otherwise it is found by xL/yL and its xP/yP are updated. Only the first
			// matching row changes.
			if (isLandingPage) {
				List<DesktopItemDb> desktopItemDb = DesktopItemDb.getItemByXpYp(
						data.get(i).xP, data.get(i).yP, true);
				if (desktopItemDb.size() > 0) {
					desktopItemDb.get(0).xL = data.get(i).xL;
					desktopItemDb.get(0).yL = data.get(i).yL;
					desktopItemDb.get(0).save();
				}
			} else {
				List<DesktopItemDb> desktopItemDb = DesktopItemDb.getItemByXpYp(
						data.get(i).xL, data.get(i).yL, false);
				if (desktopItemDb.size() != 0) {
					desktopItemDb.get(0).xP = data.get(i).xP;
					desktopItemDb.get(0).yP = data.get(i).yP;
					desktopItemDb.get(0).save();
				}
			}

		}
	}

	/**
	 * Always inserts a new row, copying every field including the coordinates, userId and
	 * isCurrentUser.
	 */
	private static void saveSingleItem(DesktopItem desktopItem) {
		DesktopItemDb desktopItemDb = new DesktopItemDb();
		desktopItemDb.xL = desktopItem.xL;
		desktopItemDb.yL = desktopItem.yL;
		desktopItemDb.xP = desktopItem.xP;
		desktopItemDb.yP = desktopItem.yP;
		desktopItemDb.pkg = desktopItem.pkg;
		desktopItemDb.label = desktopItem.label;
		desktopItemDb.type = desktopItem.type;
		desktopItemDb.useMask = desktopItem.useMask;
		desktopItemDb.widgetId = desktopItem.widgetId;
		desktopItemDb.widgetWidthDp = desktopItem.widgetWidthDp;
		desktopItemDb.widgetHeightDp = desktopItem.widgetHeightDp;
		desktopItemDb.parentFolder = desktopItem.parentFolder;
		desktopItemDb.useTheme = desktopItem.useTheme;
		desktopItemDb.themePackage = desktopItem.themePackage;
		desktopItemDb.themeResIdName = desktopItem.themeResIdName;
		desktopItemDb.url = desktopItem.url;
		desktopItemDb.resIdName = desktopItem.resIdName;
		desktopItemDb.time = desktopItem.time;
		desktopItemDb.infoName = desktopItem.infoName;
		desktopItemDb.noti_count = desktopItem.noti_count;
		desktopItemDb.folderIconIndex = desktopItem.folderIconIndex;
		desktopItemDb.isHidden = desktopItem.isHidden;
		desktopItemDb.isLocked = desktopItem.isLocked;
		desktopItemDb.isSystemWidget = desktopItem.isSystemWidget;
		desktopItemDb.userId = desktopItem.userId;
		desktopItemDb.isCurrentUser = desktopItem.isCurrentUser;
		// Storing the returned value in mID links the in-memory item to its new row, so later
		// updates by id reach it.
		desktopItem.mID = desktopItemDb.save();
	}

	/**
	 * Does not check for rows that already exist, so calling this twice with the same list stores
	 * every widget twice.
	 */
	public static void saveWidgets(ArrayList<DesktopItem> data) {
		for (int i = 0; i < data.size(); i++) {
			saveSingleItem(data.get(i));
		}
	}

	/**
	 * Moves every row in parentFolder off the grid by setting all four coordinates to -1, the same
	 * no-cell marker that addToFolder uses, and saves each row.
	 */
	public static ArrayList<DesktopItem> setDefaultPositions(String parentFolder,
	                                                         String sortOrder) {
		List<DesktopItemDb> items = DesktopItemDb.getAll(parentFolder, sortOrder);

		ArrayList<DesktopItem> mData = new ArrayList<DesktopItem>();
		for (int i = 0; i < items.size(); i++) {
			items.get(i).xL = -1;
			items.get(i).yL = -1;
			items.get(i).xP = -1;
			items.get(i).yP = -1;
			items.get(i).save();
		}

		return mData;
	}

	/**
	 * Overwrites the row's content from mDesktopItem but leaves its coordinates, userId and
	 * isCurrentUser untouched, so the row keeps its place. The method returns true in every case.
	 */
	public static boolean updateDBItem(DesktopItemDb desktopItemDb,
	                                   DesktopItem mDesktopItem) {
		desktopItemDb.pkg = mDesktopItem.pkg;
		desktopItemDb.label = mDesktopItem.label;
		desktopItemDb.type = mDesktopItem.type;
		desktopItemDb.useMask = mDesktopItem.useMask;
		desktopItemDb.widgetId = mDesktopItem.widgetId;
		desktopItemDb.widgetWidthDp = mDesktopItem.widgetWidthDp;
		desktopItemDb.widgetHeightDp = mDesktopItem.widgetHeightDp;
		desktopItemDb.parentFolder = mDesktopItem.parentFolder;
		desktopItemDb.useTheme = mDesktopItem.useTheme;
		desktopItemDb.themePackage = mDesktopItem.themePackage;
		desktopItemDb.themeResIdName = mDesktopItem.themeResIdName;
		desktopItemDb.url = mDesktopItem.url;
		desktopItemDb.resIdName = mDesktopItem.resIdName;
		desktopItemDb.time = mDesktopItem.time;
		desktopItemDb.infoName = mDesktopItem.infoName;
		desktopItemDb.noti_count = mDesktopItem.noti_count;
		desktopItemDb.folderIconIndex = mDesktopItem.folderIconIndex;
		desktopItemDb.isHidden = mDesktopItem.isHidden;
		desktopItemDb.isLocked = mDesktopItem.isLocked;
		desktopItemDb.isSystemWidget = mDesktopItem.isSystemWidget;
		desktopItemDb.save();
		return true;
	}

	/**
	 * Applies the theme drawable pkg/resIdName to every row of the given type and turns useTheme
	 * on for each.
	 */
	public static void updateFolderIcon(String pkg, String resIdName, String type) {

		List<DesktopItemDb> desktopItemDb = DesktopItemDb.getItemsByType(type);

		if (desktopItemDb.size() > 0) {
			for (int i = 0; i < desktopItemDb.size(); i++) {
				desktopItemDb.get(i).themePackage = pkg;
				desktopItemDb.get(i).themeResIdName = resIdName;
				desktopItemDb.get(i).useTheme = true;
				desktopItemDb.get(i).save();
			}
		}
	}

	/**
	 * Applies the theme to only the first row whose label and type match.
	 */
	public static void updateItem(String pkg, String resIdName, String type, String label) {
		List<DesktopItemDb> desktopItemDb = DesktopItemDb.getFolderByLabel(label, type);

		if (desktopItemDb.size() > 0) {
			desktopItemDb.get(0).themePackage = pkg;
			desktopItemDb.get(0).themeResIdName = resIdName;
			desktopItemDb.get(0).useTheme = true;
			// A null resIdName also sets useMask. This method never sets useMask back to false.
			if (resIdName == null) {
				desktopItemDb.get(0).useMask = true;
			}
			desktopItemDb.get(0).save();
		}
	}

	/**
	 * Fills the folder's empty slots in order, pairing slot i with data item i. The slots keep
	 * their own coordinates. It returns false only when there are no empty slots. Otherwise it
	 * returns true, even when data is empty or only part of it fits.
	 */
	public static boolean addItems(ArrayList<DesktopItem> data, String parentFolder) {

		List<DesktopItemDb> desktopItemDb = DesktopItemDb.getEmptySlots(parentFolder);
		if (desktopItemDb.size() == 0) {
			return false;
		} else {
			for (int i = 0; i < desktopItemDb.size(); i++) {
				// Items beyond the number of slots are dropped, and extra slots stay empty. For
				// example, with 3 slots and 5 items, items 0–2 are saved and items 3–4 are not.
				if (i < data.size()) {
					desktopItemDb.get(i).userId = data.get(i).userId;
					desktopItemDb.get(i).pkg = data.get(i).pkg;
					desktopItemDb.get(i).label = data.get(i).label;
					desktopItemDb.get(i).type = data.get(i).type;
					desktopItemDb.get(i).useMask = data.get(i).useMask;
					desktopItemDb.get(i).widgetId = data.get(i).widgetId;
					desktopItemDb.get(i).widgetWidthDp = data.get(i).widgetWidthDp;
					desktopItemDb.get(i).widgetHeightDp = data.get(i).widgetHeightDp;
					desktopItemDb.get(i).parentFolder = data.get(i).parentFolder;
					desktopItemDb.get(i).useTheme = data.get(i).useTheme;
					desktopItemDb.get(i).themePackage = data.get(i).themePackage;
					desktopItemDb.get(i).themeResIdName = data.get(i).themeResIdName;
					desktopItemDb.get(i).url = data.get(i).url;
					desktopItemDb.get(i).resIdName = data.get(i).resIdName;
					desktopItemDb.get(i).time = data.get(i).time;
					desktopItemDb.get(i).infoName = data.get(i).infoName;
					desktopItemDb.get(i).noti_count = data.get(i).noti_count;
					desktopItemDb.get(i).folderIconIndex = data.get(i).folderIconIndex;
					desktopItemDb.get(i).isHidden = data.get(i).isHidden;
					desktopItemDb.get(i).isLocked = data.get(i).isLocked;
					desktopItemDb.get(i).isSystemWidget = data.get(i).isSystemWidget;
					desktopItemDb.get(i).isCurrentUser = data.get(i).isCurrentUser;
					desktopItemDb.get(i).save();
				}
			}

			return true;
		}
	}
}
