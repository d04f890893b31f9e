/*
 * Draws and runs a launcher desktop made of a grid of icon tiles painted onto the canvas, plus
 * widget child views placed by layout margins. Each entry is a DesktopItem in mViews that keeps
 * separate portrait (xP, yP) and landscape (xL, yL) positions. refreshAppGrid sizes the grid,
 * loads items and icons, and on the first run in an orientation assigns column-major slots and
 * saves them. onTouch and systemWidgetTouch record the down, move and up points in shared arrays.
 * A long press enters drag mode and opens a menu for the item's type, moves redraw the dragged
 * item under the finger, and release swaps it, moves it into a folder or removes it. Menus are
 * child views built on demand and detached together by hideMenu, and isMenuVisible makes the next
 * tap only dismiss them.
 */
package desktop.CustomViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.allarel.listener.ItemClickListener;
import com.allarel.window.AppFolderWindow;
import com.d.helper.IconEffects;
import com.d.helper.ShadowHelper;
import com.d.helper.WidgetHelper;
import com.allarel.menu.AdAppContextMenu;
import com.allarel.menu.AppContextMenu;
import com.allarel.menu.FileFolderMenu;
import com.allarel.menu.CustomizeMenu;
import com.allarel.menu.DesktopMenu;
import com.allarel.menu.WallpaperMenu;
import com.allarel.menu.FolderMenu;
import com.allarel.menu.SystemItemMenu;
import com.allarel.menu.WidgetSizeMenu;
import com.allarel.menu.WidgetsMenu;
import com.nornera.r.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own touch and long-click listener. onTouch returns false, so the view's normal
 * touch handling still runs and can deliver the long press to onLongClick.
 */
public class DesktopView extends FrameLayout implements View.OnTouchListener, View.OnLongClickListener {


    Paint mGridPaint;
    Paint mTextPaint;
    Paint mShadowPaint;
    /**
     * Badge paint; its color is overwritten from each item's notiColor just before that item's
     * badge is drawn.
     */
    Paint mNotiPaint;

    private Bitmap iconBg;
    /**
     * loadIcon gives this same bitmap to every AppAdIcon item; while it is null those items keep
     * whatever icon they already had.
     */
    public Bitmap adsBitmap;
    private Context mContext;

    public AppContextMenu contexMenu;
    private DesktopMenu desktopMenu;
    private SystemItemMenu systemMenu;
    private FolderMenu folderContextMenu;
    public CustomizeMenu customizeMenu;
    public WallpaperMenu wallpaperMenu;
    public WidgetSizeMenu systemWidgetMenu;
    public WidgetsMenu widgetsMenu;

    private AppFolderWindow appFolderWindow;

    AdAppContextMenu adAppContextMenu;
    FileFolderMenu fileFolderContextMenu;
    /**
     * While non-null, drawIcons moves this view to follow the finger, onLongClick does nothing and
     * onDraw skips the swap preview.
     */
    public View currentWindow;
    /**
     * The item picked by the last long press or system-widget drag. swapIcons compares list
     * entries to it by reference, not by value.
     */
    private DesktopItem currentView;
    private GestureDetector mGesture;

    private Paint mRemovePaint;

    /**
     * Holds every grid slot (including AppEmpty padding) and every widget. refreshAppGrid replaces
     * the list object, so indexes and references into it are only good until the next refresh.
     */
    public ArrayList<DesktopItem> mViews = new ArrayList<>();
    /**
     * All three points are in this view's coordinates. The down point drives widget hit tests, the
     * move point drives icon hit tests and dragging, and the up point drives taps.
     */
    private int[] lastTouchDownXY = new int[2];
    private int[] lastTouchMoveXY = new int[2];
    private int[] lastTouchUpXY = new int[2];
    private boolean enableShadow = true;

    /**
     * Side of one square tile. It starts as a dp count and becomes pixels once setViewParams has
     * run.
     */
    public int mViewSize = 75;
    private int mViewPadding = 30;
    /**
     * Side of the icon drawn inside a tile; refreshAppGrid sets it to mViewSize - mViewPadding in
     * pixels.
     */
    int iconScaledSize = 45;
    Paint shadowPaint;

    int textSize = 12;
    int maxTextLength = 12;
    /**
     * A Configuration orientation value, read in refreshAppGrid. Until then it is 0, which is not
     * portrait, so every branch uses the landscape fields.
     */
    int orientation = 0;
    int removeTextHeight;
    int removeTextWidth;
    /**
     * 4dp taken off the dragged icon's position so it sits slightly up and left of the finger's
     * center.
     */
    int rectOffset;

    /**
     * Grid dimensions, written as a side effect of getGridSize.
     */
    int totalRows = 0;
    int totalCol = 0;
    public int totalGridSize = 0;
    int ySpacing = 0;
    int xSpacing = 0;

    int textYOffest;
    boolean isInDragMode = false;
    /**
     * Index in mViews of the icon being dragged, or -1 when none. It is reset on every ACTION_DOWN
     * and at the end of swapIcons.
     */
    private int currentIndex = -1;
    /**
     * Drop shadow of the dragged icon, built in onLongClick, drawn by previewSwap and handed to
     * ShadowHelper on release.
     */
    private Bitmap tempShadowBitmap;
    /**
     * True while a menu or folder window is shown; the next tap in desktopOnClick only clears it
     * instead of opening an item.
     */
    boolean isMenuVisible = false;

    /**
     * All three constructors keep the context, which is later cast to MainActivity or Activity,
     * and then share initView.
     */
    public DesktopView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public DesktopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    /**
     * Gives free slots a position, column by column from the top-left, and pads mViews with
     * AppEmpty items up to totalGridSize. It needs totalRows and totalGridSize from getGridSize;
     * totalGridSize > 0 implies totalRows > 0, so the modulo below cannot divide by zero. For
     * example, with totalRows 3 the items at indexes 0, 1 and 2 fill column 0, and index 3 starts
     * column 1 at y = ySpacing.
     */
    private void calculateGridPositions() {
        int startY = ySpacing;
        int startX = 0;
        int row = 0;
        for (int i = 0; i < totalGridSize; i++) {
            // A full column was just filled: go back to the top and step right by one tile plus
            // xSpacing.
            if (row == totalRows) {
                row = 0;
                startY = ySpacing;
                startX += mViewSize + xSpacing;
            }
            row++;
            // i % totalRows is 0 exactly at the first cell of a column, which keeps startY =
            // ySpacing. Every later cell steps down by one tile plus ySpacing.
            if (i % totalRows != 0) {
                startY += mViewSize + ySpacing;
            }
            if (i < mViews.size()) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    // A slot is only written while both coordinates for this orientation are -1,
                    // so positions already stored or dragged are kept.
                    if (mViews.get(i).xP == -1 && mViews.get(i).yP == -1) {
                        mViews.get(i).xP = startX;
                        mViews.get(i).yP = startY;
                    }
                } else {
                    if (mViews.get(i).xL == -1 && mViews.get(i).yL == -1) {
                        mViews.get(i).xL = startX;
                        mViews.get(i).yL = startY;
                    }
                }
            } else {
                // Padding entries make sure every grid cell has an item that can be hit-tested,
                // drawn and swapped with. A fresh item gets the slot only if its constructor
                // leaves both coordinates at -1.
                DesktopItem emptyItem = new DesktopItem();
                emptyItem.type = "AppEmpty";
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (emptyItem.xP == -1 && emptyItem.yP == -1) {
                        emptyItem.xP = startX;
                        emptyItem.yP = startY;
                    }
                } else {
                    if (emptyItem.xL == -1 && emptyItem.yL == -1) {
                        emptyItem.xL = startX;
                        emptyItem.yL = startY;
                    }
                }
                mViews.add(emptyItem); // Add empty item to the list
            }
        }
    }


    /**
     * The menu view is attached before createMenu fills it, and then shown next to the tile. For
     * x, 170dp is used as the menu's width. For y, the menu goes above the tile in the lower half
     * of the screen (110dp plus a quarter tile) and just below it otherwise.
     */
    private void createAdAppMenu(int i, int x, int y) {
        adAppContextMenu = new AdAppContextMenu(mContext);
        addView(adAppContextMenu.getMenu());
        adAppContextMenu.createMenu(mViews.get(i));

        // Example at density 3 with width 1080 and a 225px tile: x = 700 gives 700 + 510 > 1080,
        // so x = 700 - 510 + 225 = 415 and the menu's right edge lines up with the tile's right
        // edge.
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);
        }

        // Example: on a 1920px-tall view at density 3, y = 1200 is in the lower half, so y becomes
        // 1200 - (330 + 56) = 814.
        if (y > getHeight() / 2) {
            y = y - (WidgetHelper.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }

        adAppContextMenu.showMenu(x, y);
        isMenuVisible = true;

    }

    /**
     * The click listener only redraws the desktop. Placement follows the same rule as the other
     * item menus, but uses a 190dp height when the menu opens above the tile.
     */
    private void createAppMenu(int i, int x, int y) {
        contexMenu = new AppContextMenu(mContext, false, new ItemClickListener() {
            @Override
            public void onItemClick(int index, int count) {
                invalidate();
            }
        });
        addView(contexMenu.getMenu()); // Add the context menu

        // Create the menu content
        contexMenu.createMenu(mViews.get(i));

        // Calculate the menu's X and Y positions based on the screen dimensions
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);
        }

        if (y > getHeight() / 2) {
            y = y - (WidgetHelper.convertDpToPixel(mContext, 190) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }

        // Show the menu
        contexMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Shown near the middle of the view: the top-left corner is 130dp left of and 140dp above the
     * center.
     */
    private void createDesktopMenu() {
        // Create a new DesktopMenu instance
        desktopMenu = new DesktopMenu(mContext, this);
        addView(desktopMenu.getMenu()); // Add the desktop menu view

        // Create the menu content
        desktopMenu.createMenu();

        // Show the menu with calculated position based on screen dimensions
        desktopMenu.showMenu(
                (int) (getWidth() / 2 - LauncherUtils.convertDpToPixel(130, mContext)),
                (int) (getHeight() / 2 - LauncherUtils.convertDpToPixel(140, mContext))
        );

        isMenuVisible = true;
    }


    /**
     * Same placement rule as createAdAppMenu, with a 110dp menu height.
     */
    private void createFileFolderMenu(int i, int x, int y) {
        fileFolderContextMenu = new FileFolderMenu(mContext);
        addView(fileFolderContextMenu.getMenu()); // Add the file folder context menu view

        // Create the menu content
        fileFolderContextMenu.createMenu(mViews.get(i));

        // Adjust x position based on the menu size and screen dimensions
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);
        }

        // Adjust y position based on the menu size and screen dimensions
        if (y > getHeight() / 2) {
            y = y - (WidgetHelper.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }

        // Show the menu with calculated positions
        fileFolderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Unlike the other item menus, this one gets the item and this view at construction and then
     * builds its content with no argument.
     */
    private void createFolderMenu(int i, int x, int y) {
        // Create a new FolderMenu instance
        folderContextMenu = new FolderMenu(mContext, mViews.get(i), this);
        addView(folderContextMenu.getMenu()); // Add the folder context menu view

        // Create the menu content
        folderContextMenu.createMenu();

        // Adjust x position based on the menu size and screen dimensions
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);
        }

        // Adjust y position based on the menu size and screen dimensions
        if (y > getHeight() / 2) {
            y = y - (WidgetHelper.convertDpToPixel(mContext, 110) + mViewSize / 4);
        } else {
            y = y + mViewSize;
        }

        // Show the menu with calculated positions
        folderContextMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Takes the anchor from the item's stored position for the current orientation, not from the
     * caller.
     */
    private void createSystemMenu(DesktopItem i) {
        systemMenu = new SystemItemMenu(mContext, this);
        addView(systemMenu.getMenu()); // Add the system item context menu view

        // Create the menu content
        systemMenu.createMenu(i);

        int x, y;
        // Determine the screen orientation and get the coordinates
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            x = i.xP;
            y = i.yP;
        } else {
            x = i.xL;
            y = i.yL;
        }

        // Adjust x position based on the screen dimensions
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > getWidth()) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize;
        } else if (x > getWidth() / 2) {
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);
        }

        // Adjust y position based on the menu size and screen dimensions
        if (y > getHeight() / 2) {
            // Calculate Y-position based on the type of item
            if (i.label.equals("Recycle Bin")) {
                y = y - (WidgetHelper.convertDpToPixel(mContext, 190) + mViewSize / 4);
            } else {
                y = y - (WidgetHelper.convertDpToPixel(mContext, 140) + mViewSize / 4);
            }
        } else {
            y = y + mViewSize;
        }

        // Show the menu with calculated positions
        systemMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    /**
     * Draws one tile at its stored position for the current orientation, then its label and, when
     * noti_count > 0, a badge. Items whose bitmap is null or was recycled, such as after
     * refreshAppGrid frees old icons, draw nothing, not even a label.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        // Draw the icon based on the current orientation
        if (mViews.get(i).icon == null || mViews.get(i).icon.isRecycled()) {
            return; // Return early if icon is null or recycled
        }

        // Get X and Y positions based on the current orientation
        int x = (orientation == Configuration.ORIENTATION_PORTRAIT) ? mViews.get(i).xP : mViews.get(i).xL;
        int y = (orientation == Configuration.ORIENTATION_PORTRAIT) ? mViews.get(i).yP : mViews.get(i).yL;

        // Draw the icon and text label
        canvas.drawBitmap(mViews.get(i).icon, x, y, null);
        drawText(canvas, i, x, y); // Draw the text label

        // Draw notifications if applicable
        if (mViews.get(i).noti_count > 0) {
            // The badge is a 6dp circle centered 55dp right of and 7dp below the tile's top-left
            // corner.
            mNotiPaint.setColor(mViews.get(i).notiColor);
            int notiX = x + WidgetHelper.convertDpToPixel(mContext, 55);
            int notiY = y + WidgetHelper.convertDpToPixel(mContext, 7);
            canvas.drawCircle(notiX, notiY, WidgetHelper.convertDpToPixel(mContext, 6), mNotiPaint); // Notification indicator
        }
    }


    /**
     * The index check matters because currentIndex may be -1, or may point past the end after
     * mViews has shrunk or been replaced.
     */
    private void drawDesktopIconTop(Canvas canvas, int i, int x, int y) {
        // Check if the item at index i exists and has a valid icon
        if (i == -1 || mViews.size() <= i || mViews.get(i).icon == null || mViews.get(i).icon.isRecycled()) {
            return; // Return early if the icon is invalid
        }

        // Draw the icon on the canvas at the specified position
        canvas.drawBitmap(mViews.get(i).icon, x, y, null);
    }


    /**
     * Drawing pass for all items. Widget views are repositioned through layout params, grid icons
     * are painted in list order, and the dragged icon is painted last so it stays on top.
     */
    private void drawIcons(Canvas canvas) {
        boolean isDraggingIcon = false;

        // A floating window is centered on the finger horizontally and kept 30dp above it.
        if (currentWindow != null) {
            currentWindow.setX(lastTouchMoveXY[0] - currentWindow.getWidth() / 2);
            currentWindow.setY(lastTouchMoveXY[1] - WidgetHelper.convertDpToPixel(mContext, 30));
        }

        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                // During a drag only the dragged widget moves; the other widgets keep their
                // current margins.
                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {
                        FrameLayout.LayoutParams params = (LayoutParams) mViews.get(i).view.getLayoutParams();
                        // The widget is centered on the finger and clamped inside the view. For
                        // example, finger x 50 with a 300px-wide widget gives -100, which is
                        // clamped to 0.
                        params.leftMargin = lastTouchMoveXY[0] - (mViews.get(i).view.getWidth() / 2);
                        params.leftMargin = ensureRange(params.leftMargin, getWidth() - mViews.get(i).view.getWidth());

                        params.topMargin = lastTouchMoveXY[1] - (mViews.get(i).view.getHeight() / 2);
                        params.topMargin = ensureRange(params.topMargin, getHeight() - mViews.get(i).view.getHeight());

                        // The clamped position is written into the orientation's fields so
                        // swapIcons can save it on release.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mViews.get(i).xP = params.leftMargin;
                            mViews.get(i).yP = params.topMargin;
                        } else {
                            mViews.get(i).xL = params.leftMargin;
                            mViews.get(i).yL = params.topMargin;
                        }
                        mViews.get(i).view.setLayoutParams(params);
                        // The "X Remove" drop target is drawn only while a widget is being
                        // dragged.
                        drawRemove(canvas);
                    }
                } else {
                    // Outside a drag, the margins are synced from the stored coordinates on every
                    // frame, so a new position shows once it is stored and the view is redrawn.
                    FrameLayout.LayoutParams params = (LayoutParams) mViews.get(i).view.getLayoutParams();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        params.leftMargin = mViews.get(i).xP;
                        params.topMargin = mViews.get(i).yP;
                    } else {
                        params.leftMargin = mViews.get(i).xL;
                        params.topMargin = mViews.get(i).yL;
                    }
                    mViews.get(i).view.setLayoutParams(params);
                }
            } else if (mViews.get(i).type.equals("AppIcon") ||
                    mViews.get(i).type.equals("AppFolderIcon") ||
                    mViews.get(i).type.equals("FileFolderIcon") ||
                    mViews.get(i).type.equals("AppAdIcon") ||
                    mViews.get(i).type.equals("SystemIcon") ||
                    mViews.get(i).type.equals("LockedAppFolderIcon") ||
                    mViews.get(i).type.equals("AppEmpty")) {
                if (isInDragMode) {
                    // The dragged icon is left out of the ordered pass and painted after the loop.
                    if (mViews.get(i).isDraging) {
                        isDraggingIcon = true;
                    } else {
                        drawDesktopIcon(canvas, i);
                    }
                } else {
                    drawDesktopIcon(canvas, i);
                }
            }
        }

        // Example with a 225px tile and 12px rectOffset: finger at (500, 900) draws the icon at
        // (500 - 112 - 12, 900 - 112 - 12) = (376, 776), clamped to the view.
        if (isDraggingIcon) {
            // Draw the dragged icon under the finger, kept inside the view
            int translatedX = ensureRange(lastTouchMoveXY[0] - mViewSize / 2 - rectOffset, getWidth() - mViewSize);
            int translatedY = ensureRange(lastTouchMoveXY[1] - mViewSize / 2 - rectOffset, getHeight() - mViewSize);

            drawDesktopIconTop(canvas, currentIndex, translatedX, translatedY);
        }
    }



    /**
     * Draws the drop target with its left edge chosen so the text is centered, and its baseline
     * 50px above the bottom. It also caches the text height that swapIcons needs for its removal
     * box, so a widget can only be removed after at least one frame with this text has been drawn.
     */
    private void drawRemove(Canvas canvas) {
        String text = "X Remove";
        int centerX = getWidth() / 2 - removeTextWidth / 2;
        int bottomMargin = 50; // Margin from bottom of the screen

        canvas.drawText(text, centerX, getHeight() - bottomMargin, mRemovePaint); // Draw the remove text

        Rect rect = new Rect();
        mRemovePaint.getTextBounds(text, 0, text.length(), rect);
        removeTextHeight = rect.height(); // Store the height of the text
    }


    /**
     * Draws the label centered under the tile with a black shadow. The icon being dragged shows no
     * label.
     */
    private void drawText(Canvas canvas, int i, int x, int y) {
        // Check if in drag mode and current item is being dragged
        if (isInDragMode && i == currentIndex) {
            return; // Skip drawing text if dragging
        }

        String label;
        // Labels of maxTextLength characters or more are cut. With 12, a 14-character label keeps
        // its first 10 characters, trimmed, plus "..".
        if (mViews.get(i).label.length() >= maxTextLength) {
            label = mViews.get(i).label.substring(0, maxTextLength - 2).trim() + ".."; // Truncate text
        } else {
            label = mViews.get(i).label; // Use the full label
        }

        // Calculate the text width
        int textWidth = (int) mTextPaint.measureText(label);

        // Draw the text centered under the icon
        int offsetX = (mViewSize - textWidth) / 2;
        // The width is measured with mTextPaint but the text is drawn with shadowPaint. Both use
        // the same text size, so the centering matches. offsetX goes negative when the label is
        // wider than the tile.
        canvas.drawText(label, x + offsetX, y + mViewSize - textYOffest, shadowPaint);
    }


    /**
     * Clamps value to the range 0..targetRange. For example, -20 gives 0 and 1200 with a range of
     * 1000 gives 1000; a negative targetRange is returned as is.
     */
    private int ensureRange(int value, int targetRange) {
        return Math.min(Math.max(value, 0), targetRange); // Ensure value is between 0 and targetRange
    }


    /**
     * Sets up listeners, the gesture detector and all paints in dp-based sizes. It also starts the
     * first grid load once the view has a size.
     */
    private void initView() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);
        setOnLongClickListener(this);

        // The detector is fed every event from onTouch and systemWidgetTouch.
        mGesture = new GestureDetector(mContext, new GestureListener(this, mContext));
        rectOffset = WidgetHelper.convertDpToPixel(mContext, 4);
        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(WidgetHelper.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);
        mNotiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNotiPaint.setColor(Color.RED);
        mNotiPaint.setStyle(Paint.Style.FILL);
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(WidgetHelper.convertDpToPixel(mContext, textSize));
        mTextPaint.setColor(Color.WHITE);
        textYOffest = WidgetHelper.convertDpToPixel(mContext, 8);
        // Until the grid has been built once, this checks every 10ms. While getGridSize is still 0
        // because the view has no size yet, it calls initView again, which rebuilds the paints and
        // posts another check. When the size is known it sets the flag and runs refreshAppGrid.
        if (!LauncherPrefs.getIsGridInitialised(mContext)) {
            // Retry until the view has been laid out and the grid size is known
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DesktopView.this.getGridSize() > 0) {
                        LauncherPrefs.setIsGridInitialised(DesktopView.this.mContext, true);
                        DesktopView.this.refreshAppGrid();
                        Log.d("DesktopView", "refreshAppGrid");
                    } else {
                        DesktopView.this.initView();
                    }

                }
            }, 10);
        }
        // Label paint with a 2dp black shadow offset 2dp right and down, so labels stay readable
        // on any wallpaper.
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.WHITE);
        shadowPaint.setTextSize(WidgetHelper.convertDpToPixel(mContext, textSize));
        shadowPaint.setStrokeWidth(2);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(WidgetHelper.convertDpToPixel(mContext, 2), WidgetHelper.convertDpToPixel(mContext, 2), WidgetHelper.convertDpToPixel(mContext, 2), Color.BLACK);
        mRemovePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRemovePaint.setColor(Color.WHITE);
        mRemovePaint.setTextSize(WidgetHelper.convertDpToPixel(mContext, 16));
        mRemovePaint.setShadowLayer(WidgetHelper.convertDpToPixel(mContext, 2), WidgetHelper.convertDpToPixel(mContext, 2), WidgetHelper.convertDpToPixel(mContext, 2), Color.BLACK);
        // Cached once; the string must stay the same as the one drawRemove draws, or the removal
        // box will not match the text.
        removeTextWidth = (int) mRemovePaint.measureText("X Remove");
    }


    /**
     * Handles dropping the icon at currIndex onto the slot at replaceIndex. Dropping a plain item
     * onto an app folder tries to move it into the folder. Every other drop swaps the two items'
     * positions for the current orientation and saves both. Dropping an item onto its own slot
     * leaves its position unchanged but still writes it.
     */
    private void playSwap(int currIndex, int replaceIndex) {
        boolean useUpdateOverlappingItem = true;

        if (mViews.get(replaceIndex).type.equals("AppFolderIcon")) {
            // Folders, file folders, ad icons, locked folders and system icons are never put into
            // a folder; dropping them on a folder swaps places instead.
            if (!mViews.get(currIndex).type.equals("AppFolderIcon") && !mViews.get(currIndex).type.equals("FileFolderIcon") && !mViews.get(currIndex).type.equals("AppAdIcon") && !mViews.get(currIndex).type.equals("LockedAppFolderIcon") && !mViews.get(currIndex).type.equals("SystemIcon")) {
                // The lookup runs on the label pair. It counts as a duplicate only when a row
                // matches both the dragged label and its isCurrentUser flag, and a duplicate stops
                // before any change.
                List<DesktopItemDb> newData = DesktopItemDb.getItemByLabel(mViews.get(currIndex).label, mViews.get(replaceIndex).label);
                boolean isAppAlreadyPresent = false;

                int i;
                if (newData.size() > 0) {
                    for (i = 0; i < newData.size(); i++) {
                        if (newData.get(i).label.equals(mViews.get(currIndex).label) && newData.get(i).isCurrentUser == mViews.get(currIndex).isCurrentUser) {
                            isAppAlreadyPresent = true;
                            break;
                        }
                    }

                    if (isAppAlreadyPresent) {
                        Toast.makeText(mContext, R.string.Shortcut_already_present, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                ArrayList<DesktopItem> data = WidgetHelper.getData(mViews.get(replaceIndex).label, "ASC");
                // A folder holds at most 20 items: with 19 the app is added, with 20 a toast is
                // shown and nothing moves.
                if (data.size() < 20) {
                    WidgetHelper.addToFolder(mViews.get(replaceIndex).label, mViews.get(currIndex));
                    // The source slot turns into AppEmpty and its database row is deleted. The
                    // item stays in mViews as a free grid cell.
                    mViews.get(currIndex).type = "AppEmpty";
                    mViews.get(currIndex).icon = null;
                    DesktopItemDb.deleteItem(mViews.get(currIndex));

                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                        }
                    }, 100);
                } else {
                    Toast.makeText(mContext, R.string.shortcut_limit_reached, Toast.LENGTH_SHORT).show();
                }
                // A folder drop never swaps positions, whether it succeeded or not.
                useUpdateOverlappingItem = false;
            }
        }

        if (useUpdateOverlappingItem) {
            // Both orientations are held, but only the current one is swapped. For example, an
            // item at (0, 42) dropped on one at (0, 309) ends up at (0, 309), and the other moves
            // to (0, 42).
            DesktopItem holdNew = mViews.get(currIndex);
            int hold_xP = holdNew.xP;
            int hold_yP = holdNew.yP;
            int hold_xL = holdNew.xL;
            int hold_yL = holdNew.yL;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(currIndex).xP = mViews.get(replaceIndex).xP;
                mViews.get(currIndex).yP = mViews.get(replaceIndex).yP;
                DesktopItemDb.updateItemPortrait(mViews.get(currIndex));
            } else {
                mViews.get(currIndex).xL = mViews.get(replaceIndex).xL;
                mViews.get(currIndex).yL = mViews.get(replaceIndex).yL;
                DesktopItemDb.updateItemLandscape(mViews.get(currIndex));
            }

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViews.get(replaceIndex).xP = hold_xP;
                mViews.get(replaceIndex).yP = hold_yP;
                DesktopItemDb.updateItemPortrait(mViews.get(replaceIndex));
            } else {
                mViews.get(replaceIndex).xL = hold_xL;
                mViews.get(replaceIndex).yL = hold_yL;
                DesktopItemDb.updateItemLandscape(mViews.get(replaceIndex));
            }
            invalidate();
            isMenuVisible = false;
            // A second redraw after 100ms.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            }, 100);
        }
    }


    /**
     * While dragging, draws the drop shadow on the tile under the finger to preview the drop spot.
     * The dragged item's own slot can also match, because its stored position does not change
     * until release.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect icon_rect = new Rect();
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                icon_rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
            } else {
                icon_rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
            }

            if (icon_rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex!=-1) {
                if (tempShadowBitmap != null) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                    } else {
                        canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xL, mViews.get(i).yL, mShadowPaint);
                    }
                }
            }
        }
    }

    /**
     * Takes up to as many AppWidget entries out of mViews as the database has widget rows, one per
     * outer pass, and returns them in list order. If mViews holds fewer widgets, the extra passes
     * find nothing; if it holds more, the rest stay in the list.
     */
    private ArrayList<DesktopItem> removeWidgetsFromList() {
        ArrayList<DesktopItem> list = new ArrayList<>();
        int size = DesktopItemDb.getAll("Widgets", "ASC").size();
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < mViews.size(); i++) {
                if (mViews.get(i).type.equals("AppWidget")) {
                    list.add(mViews.get(i));
                    mViews.remove(i);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Gives the search widget, the one desktopOnClick opens search for, a default spot 20dp from the
     * left and 75dp above the bottom. This happens only while its stored pair for this orientation
     * is still -1/-1. The database row is saved and mirrored into matching mViews items. It reads
     * getHeight, so layout must be done.
     */
    private void setSearchWidgetPos(boolean isLand) {
        List<DesktopItemDb> data = DesktopItemDb.getSearchWidget("Widgets", WidgetHelper.SEARCH_WIDGET_ID, "ASC");
        if (data != null && data.size() > 0) {
            if (isLand) {
                if (data.get(0).xL == -1 && data.get(0).yL == -1) {
                    // First time
                    data.get(0).xL = WidgetHelper.convertDpToPixel(mContext, 20);
                    // Example: in a view 1920px tall at density 3, the widget is placed at (60,
                    // 1920 - 225) = (60, 1695).
                    data.get(0).yL = (int) (getHeight() - LauncherUtils.convertDpToPixel(75, mContext));
                    data.get(0).save();
                    for (int i = 0; i < mViews.size(); i++) {
                        if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).widgetId == WidgetHelper.SEARCH_WIDGET_ID) {
                            mViews.get(i).xL = WidgetHelper.convertDpToPixel(mContext, 20);
                            mViews.get(i).yL = (int) (getHeight() - LauncherUtils.convertDpToPixel(75, mContext));
                        }
                    }
                }
            } else {
                if (data.get(0).xP == -1 && data.get(0).yP == -1) {
                    data.get(0).xP = WidgetHelper.convertDpToPixel(mContext, 20);
                    data.get(0).yP = (int) (getHeight() - LauncherUtils.convertDpToPixel(75, mContext));
                    data.get(0).save();
                    for (int i = 0; i < mViews.size(); i++) {
                        if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).widgetId == WidgetHelper.SEARCH_WIDGET_ID) {
                            mViews.get(i).xP = WidgetHelper.convertDpToPixel(mContext, 20);
                            mViews.get(i).yP = (int) (getHeight() - LauncherUtils.convertDpToPixel(75, mContext));
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on release after a drag, using the last move point. A tile under the finger triggers
     * playSwap. A widget under the finger has its dragged position saved, and is removed if it is
     * the dragged widget and its box fully covers the "X Remove" text.
     */
    private void swapIcons() {
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                Rect icon_rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    icon_rect.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                } else {
                    icon_rect.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                }
                // The loop continues after a swap, so every tile whose box contains the point
                // triggers playSwap, the dragged item's own tile included.
                if (icon_rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1]) && currentIndex!=-1) {
                    playSwap(currentIndex, i);

                }
            } else {
                Rect icon_rect = new Rect();

                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    icon_rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                } else {
                    icon_rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                }

                // drawIcons already put the dragged position into the item, so this only writes it
                // to the database.
                if (icon_rect.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        DesktopItemDb.updateItemPortrait(mViews.get(i));
                    } else {
                        DesktopItemDb.updateItemLandscape(mViews.get(i));
                    }
                }
                Rect remove_rect = new Rect();
                remove_rect.set(getWidth() / 2 - removeTextWidth / 2, getHeight() - 50 - (removeTextHeight / 2), getWidth() / 2 + removeTextWidth / 2, getHeight() - 50 + (removeTextHeight / 2));


                if (mViews.get(i) == currentView && icon_rect.contains(remove_rect)) {

                    // These ids clear the matching MainActivity field so it no longer points at
                    // the removed widget. For the music widget the media player is released first.
                    switch (mViews.get(i).widgetId) {
                        case WidgetHelper.BATTERY_WIDGET_ID:
                            ((MainActivity) mContext).batteryWidget = null;
                            break;
                        case WidgetHelper.WEATHER_WIDGET_ID:
                            ((MainActivity) mContext).weatherWidget = null;
                            break;
                        case WidgetHelper.STORAGE_WIDGET_ID:
                            ((MainActivity) mContext).storageWidget = null;
                            break;
                        case WidgetHelper.RAM_WIDGET_ID:
                            ((MainActivity) mContext).ramWidget = null;
                            break;
                        case WidgetHelper.MUSIC_WIDGET_ID:
                            if (((MainActivity) mContext).mMusicWidget != null) {
                                ((MainActivity) mContext).mMusicWidget.releaseMediaPlayer();
                                ((MainActivity) mContext).mMusicWidget = null;
                            }
                            break;
                    }
                    // The widget's record, its child view and its list entry are all dropped
                    // before the menus are hidden.
                    DesktopItemDb.removeWidget(mViews.get(i).widgetId);
                    removeView(mViews.get(i).view);
                    mViews.remove(i);
                    hideMenu();
                    // Stop after a removal, because the mViews indices after i have shifted.
                    break;
                }
            }
        }
        // Cleared even when nothing was swapped, so the next frame draws no dragged icon.
        currentIndex = -1;
    }


    /**
     * The context must be an Activity, or the cast throws. The menu's x is the view's horizontal
     * center.
     */
    public void createCustomizeMenu() {
        customizeMenu = new CustomizeMenu((Activity) mContext, this);
        addView(customizeMenu.getMenu());
        customizeMenu.createMenu();
        customizeMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - LauncherUtils.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    public void createFolderWindow(String folderTitle) {
        // Loads the folder's contents in ascending order. An empty folder only shows a toast and
        // opens no window.
        ArrayList<DesktopItem> data = WidgetHelper.getData(folderTitle, "ASC");

        if (data.size() == 0) {
            Toast.makeText(mContext, folderTitle + " is Empty", Toast.LENGTH_LONG).show();
            return;
        }
        appFolderWindow = new AppFolderWindow(mContext, data, folderTitle, this);
        addView(appFolderWindow.getMenu());
        appFolderWindow.showMenu(0, 0);
        // Clicking inside the window detaches it directly, without going through hideMenu.
        appFolderWindow.setOnViewClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, int count) {
                removeView(DesktopView.this.appFolderWindow.getMenu());
            }
        });
        isMenuVisible = true;
    }

    /**
     * Builds the size menu for currentView, so a widget must have been picked first.
     */
    public void createSystemWidgetsMenu(int x, int y) {
        systemWidgetMenu = new WidgetSizeMenu(mContext, currentView, this);
        addView(systemWidgetMenu.getMenu());
        systemWidgetMenu.createMenu();
        systemWidgetMenu.showMenu(x, y);
        isMenuVisible = true;
    }


    public void createWallpaperMenu() {
        wallpaperMenu = new WallpaperMenu(mContext, this);
        addView(wallpaperMenu.getMenu());
        wallpaperMenu.createMenu();
        wallpaperMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - LauncherUtils.convertDpToPixel(140, mContext)));
        isMenuVisible = true;
    }

    /**
     * Placed 100dp above the center, where the wallpaper and customize menus use 140dp.
     */
    public void createWidgetsMenu() {
        widgetsMenu = new WidgetsMenu(mContext, this);
        addView(widgetsMenu.getMenu());
        widgetsMenu.createMenu();
        widgetsMenu.showMenu(getWidth() / 2, (int) (getHeight() / 2 - LauncherUtils.convertDpToPixel(100, mContext)));
        isMenuVisible = true;
    }


    /**
     * Tap handler that hit-tests the recorded up point against every item and opens the first
     * match by its type. Taps are ignored during a drag. Casting the context to MainActivity may
     * throw ClassCastException, which is caught and printed; the menus are still hidden
     * afterwards.
     */
    public void desktopOnClick() {
        // Menus are hidden after the click unless a folder window was opened
        boolean shouldHideMenu = true;
        int i = 0;
        try {
            while (i < mViews.size()) {

                // A visible menu makes the tap only dismiss it. Opening a folder sets
                // isMenuVisible, so the next pass of the loop clears it and ends the scan, while
                // shouldHideMenu keeps the window open.
                if (isMenuVisible) {
                    isMenuVisible = false;
                    break;
                }

                if (!mViews.get(i).type.equals("AppWidget")) {
                    Rect icon_rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        icon_rect.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);
                    } else {
                        icon_rect.set(mViews.get(i).xL, mViews.get(i).yL, mViews.get(i).xL + mViewSize, mViews.get(i).yL + mViewSize);
                    }


                    // The tile box is tested against the up point, so ACTION_UP must have been
                    // recorded before this method is called.
                    if (icon_rect.contains(lastTouchUpXY[0], lastTouchUpXY[1]) && !isInDragMode) {
                        switch (mViews.get(i).type) {
                            case "AppIcon":
                                ((MainActivity) mContext).onItemClickListener(new AppItem(mViews.get(i).userId, mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).infoName, false, mViews.get(i).isLocked, mViews.get(i).isCurrentUser), "");
                                break;
                            case "SystemIcon":
                                ((MainActivity) mContext).onItemClickListener(new AppItem(mViews.get(i).label, false, R.drawable.transparent, mViews.get(i).pkg, false), "");
                                break;
                            case "LockedAppFolderIcon":
                            case "AppFolderIcon":
                                createFolderWindow(mViews.get(i).label);
                                // The window just opened must survive the hideMenu call at the
                                // end.
                                shouldHideMenu = false;
                                break;
                            case "AppAdIcon":
                                ((MainActivity) mContext).onItemClickListener(new AppItem(mViews.get(i).userId, mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).url, mViews.get(i).time, mViews.get(i).isCurrentUser), mViews.get(i).time);
                                break;
                            case "FileFolderIcon":
                                ((MainActivity) mContext).onItemClickListener(new AppItem(mViews.get(i).label, false, R.drawable.desktop_folder, mViews.get(i).pkg, false), "");
                                break;
                        }
                    }
                } else {
                    // The left and top edges come from the view's current on-screen position; the
                    // right and bottom come from the stored orientation coordinates plus the
                    // view's size.
                    Rect icon_rect = new Rect();
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }

                    if (icon_rect.contains(lastTouchUpXY[0], lastTouchUpXY[1]) && !isInDragMode) {
                        // The clock widget opens the system date settings. The search widget calls
                        // openSearch on MainActivity's searchWidget. Other widgets do nothing on a
                        // tap.
                        if (mViews.get(i).widgetId == WidgetHelper.CLOCK_WIDGET_ID) {
                            try {
                                // The clock widget opens the system date settings. A failure to start
                                // it is only logged.
                                this.mContext.startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (mViews.get(i).widgetId == WidgetHelper.SEARCH_WIDGET_ID) {
                            ((MainActivity) mContext).searchWidget.openSearch(mContext);
                        }
                    }
                }
                i = i + 1;
            }
        } catch (ClassCastException e2) {
            e2.printStackTrace();
        }
        if (shouldHideMenu) {
            hideMenu();
        }
    }


    /**
     * Fits as many tile-plus-spacing cells as the view allows and stores rows, columns and the
     * total. The divisions are integer divisions, so Math.ceil receives whole numbers. Example:
     * height 1794 with tile 225 and ySpacing 42 gives 6 rows; width 1080 with xSpacing 15 gives 4
     * columns; 24 cells in all. Before layout it returns 0.
     */
    public int getGridSize() {
        this.totalRows = (int) Math.ceil(getHeight() / (this.mViewSize + this.ySpacing));
        this.totalCol = (int) Math.ceil(getWidth() / (this.mViewSize + this.xSpacing));
        this.totalGridSize = this.totalRows * this.totalCol;
        return this.totalGridSize;
    }

    public Bitmap getIconBg() {
        return iconBg;
    }


    /**
     * Draws the app icon over the background shape. The icon is shrunk by 18dp and inset 9dp.
     * Example at density 2: iconScaledSize 90 gives a 54px icon at offset 18, centered on a 90px
     * background. The result has the background's size; if iconScaledSize is 18dp or less,
     * createScaledBitmap rejects the size.
     */
    public Bitmap getMask(Bitmap bitmap, Bitmap icon_bg) {
        Bitmap newBitmap;

        int newSize = iconScaledSize - WidgetHelper.convertDpToPixel(mContext, 18);
        int offsetI = WidgetHelper.convertDpToPixel(mContext, 18) / 2;
        newBitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
        Bitmap result = Bitmap.createBitmap(icon_bg.getWidth(), icon_bg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);
        mCanvas.drawBitmap(icon_bg, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        mCanvas.drawBitmap(newBitmap, offsetI, offsetI, null);

        return result;
    }


    /**
     * The icon is drawn first, then the background with DST_ATOP. The icon stays only where the
     * background is opaque, and the background shows where the icon is transparent, so the shape
     * of the background clips the icon.
     */
    public Bitmap getMaskOld(Bitmap bitmap, Bitmap icon_bg) {
        int newSize = iconScaledSize - WidgetHelper.convertDpToPixel(mContext, 18);
        int offsetI = WidgetHelper.convertDpToPixel(mContext, 18) / 2;
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newSize, newSize, true);
        Bitmap result = Bitmap.createBitmap(icon_bg.getWidth(), icon_bg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

        mCanvas.drawBitmap(newBitmap, offsetI, offsetI, null);
        mCanvas.drawBitmap(icon_bg, 0, 0, paint);

        return result;
    }


    /**
     * Detaches every menu and window view that has been created, and clears isMenuVisible.
     */
    public void hideMenu() {
        if (contexMenu != null) {
            removeView(contexMenu.getMenu());
        }
        if (desktopMenu != null) {
            removeView(desktopMenu.getMenu());
        }
        if (systemMenu != null) {
            removeView(systemMenu.getMenu());
        }
        if (appFolderWindow != null) {
            removeView(appFolderWindow.getMenu());
        }
        if (folderContextMenu != null) {
            removeView(folderContextMenu.getMenu());
        }
        if (adAppContextMenu != null) {
            removeView(adAppContextMenu.getMenu());
        }
        if (fileFolderContextMenu != null) {
            removeView(fileFolderContextMenu.getMenu());
        }
        if (wallpaperMenu != null) {
            removeView(wallpaperMenu.getMenu());
            // Only these four references are set to null. The others stay set and are passed to
            // removeView again on later calls.
            wallpaperMenu = null;
        }
        if (widgetsMenu != null) {
            removeView(widgetsMenu.getMenu());
            widgetsMenu = null;
        }
        if (systemWidgetMenu != null) {
            removeView(systemWidgetMenu.getMenu());
            systemWidgetMenu = null;
        }
        if (customizeMenu != null) {
            removeView(customizeMenu.getMenu());
            customizeMenu = null;
        }
        this.isMenuVisible = false;
    }


    /**
     * Starts dragging the first system widget whose box contains the down point: it marks the
     * widget, turns on drag mode and opens its size menu at the widget's stored position.
     */
    public void startSystemWidgetDrag() {
        for (int i = 0; i < mViews.size(); i++) {
            if (mViews.get(i).type.equals("AppWidget")) {
                if (mViews.get(i).isSystemWidget) {
                    Rect icon_rect = new Rect();

                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                    } else {
                        icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                    }

                    if (icon_rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                        mViews.get(i).isDraging = true;
                        isInDragMode = true;
                        currentView = mViews.get(i);
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            createSystemWidgetsMenu(currentView.xP, currentView.yP);
                        } else {
                            createSystemWidgetsMenu(currentView.xL, currentView.yL);
                        }
                        break;
                    }
                }
            }
        }
    }


    /**
     * The swap preview is painted before the icons so its shadow appears under them; child views
     * such as widgets and menus are drawn above the canvas afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {
            // Preview the swap effect if in drag mode
            if (isInDragMode && currentWindow == null) {
                previewSwap(canvas);
            }

            // Draw the icons
            drawIcons(canvas);
        }

        super.onDraw(canvas);
    }


    /**
     * Picks the item under the finger and starts dragging it. A widget is only marked; an icon
     * also gets its type's menu and a drop shadow. With no hit, the desktop menu opens. Drag mode
     * is turned on before the scan, even when nothing is hit.
     */
    @Override
    public boolean onLongClick(View v) {
        // While a floating window is open, the long press is consumed and nothing else happens.
        if (currentWindow != null) {
            return true;
        }
        isInDragMode = true;
        // The desktop menu is shown only when no item was hit
        boolean showDesktopMenu = true;
        for (int i = 0; i < mViews.size(); i++) {

            if (mViews.get(i).type.equals("AppWidget")) {
                Rect icon_rect = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                } else {
                    icon_rect.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);
                }

                // Widgets are hit-tested with the down point and marked for dragging without a
                // menu.
                if (icon_rect.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    showDesktopMenu = false;
                    break;
                }
            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppAdIcon") || mViews.get(i).type.equals("LockedAppFolderIcon") || mViews.get(i).type.equals("FileFolderIcon") || mViews.get(i).type.equals("AppFolderIcon")) {
                Rect icon_rect2 = new Rect();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    icon_rect2.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
                } else {
                    icon_rect2.set(mViews.get(i).xL, mViews.get(i).yL, mViewSize + mViews.get(i).xL, mViewSize + mViews.get(i).yL);
                }
                // Icons are hit-tested with the move point, which equals the down point until the
                // finger moves.
                if (icon_rect2.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    currentIndex = i;

                    // Check if in drag mode
                    if (isInDragMode) {
                        switch (mViews.get(i).type) {
                            case "AppIcon":
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                                break;

                            case "LockedAppFolderIcon":
                            case "SystemIcon":
                                createSystemMenu(mViews.get(i));
                                break;

                            case "AppAdIcon":
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createAdAppMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createAdAppMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                                break;

                            case "AppFolderIcon":
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                                break;

                            case "FileFolderIcon":
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    createFileFolderMenu(currentIndex, mViews.get(currentIndex).xP, mViews.get(currentIndex).yP);
                                } else {
                                    createFileFolderMenu(currentIndex, mViews.get(currentIndex).xL, mViews.get(currentIndex).yL);
                                }
                                break;
                        }

                        // Create shadow bitmap and apply effect
                        tempShadowBitmap = ShadowHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                        if (tempShadowBitmap != null) {
                            Canvas shadowCanvas = new Canvas(tempShadowBitmap);
                            ShadowHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, shadowCanvas);
                        }

                        showDesktopMenu = false;
                    }
                    break;
                }
            }
        }

        // Show the desktop menu if the touch was not inside any view
        if (showDesktopMenu) {
            createDesktopMenu();
        }

        invalidate();
        // Returning true tells the framework the long press was handled.
        return true;
    }



    /**
     * Records the touch points and drives the drag life cycle, then passes every event to the
     * gesture detector. It returns false so the view's own touch handling keeps running.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // Each gesture starts with no drag and no dragged icon, and any open menu is
                // hidden.
                isInDragMode = false;
                currentIndex = -1;
                // Set the initial touch down position
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();

                // Reset the last touch move position
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();

                // Hide any existing menu
                hideMenu();
                break;

            case MotionEvent.ACTION_UP:
                // Finalize drag operation
                if (currentView != null && isInDragMode) {
                    // The drag ends before swapIcons runs, and swapIcons works from the last move
                    // point, so the up point is recorded after it.
                    isInDragMode = false;
                    currentView.isDraging = false;
                    swapIcons(); // Swap icons if needed
                }

                // Record the touch up position
                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();

                // Recycle the shadow bitmap
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                // Hide a visible menu once the finger moves far enough
                if (isMenuVisible) {
                    // A menu opened by the long press is hidden once the finger moves more than
                    // 10px on either axis. After that the drag can continue without the menu.
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10.0f || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10.0f) {
                        hideMenu();
                    }
                }

                // Update touch move position
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                invalidate();
                break;

            default:
                invalidate();
                break;
        }


        // The detector sees every action, including the ones handled above.
        mGesture.onTouchEvent(event);
        return false;
    }


    /**
     * Rebuilds the whole desktop. It sets the preset sizes, frees the old widget views and icons,
     * reloads items for the current grid, builds icons and widget views, and on the first run in
     * this orientation assigns and saves grid positions. The view must be laid out, or the grid
     * size is 0.
     */
    public void refreshAppGrid() {
        setViewParams();

        if (this.mViews != null) {
            for (int i = 0; i < this.mViews.size(); i++) {
                // Widget views are detached and tile bitmaps recycled, because the list is
                // replaced below.
                if (this.mViews.get(i).type.equals("AppWidget") && this.mViews.get(i).view != null) {
                    removeView(this.mViews.get(i).view);
                } else if (this.mViews.get(i).icon != null) {
                    this.mViews.get(i).icon.recycle();
                    this.mViews.get(i).icon = null;
                }
            }
        }

        orientation = getResources().getConfiguration().orientation;
        iconScaledSize = mViewSize - mViewPadding;
        ySpacing = (int) LauncherUtils.convertDpToPixel(14, mContext);
        xSpacing = (int) LauncherUtils.convertDpToPixel(5, mContext);
        // Must follow the spacing values just above, since getGridSize divides by tile plus
        // spacing.
        totalGridSize = getGridSize();
        mViews = WidgetHelper.getGridData("Desktop", "ASC", totalGridSize);
        for (int i = 0; i < mViews.size(); i++) {
            if (!mViews.get(i).type.equals("AppWidget")) {
                // Set bitmap and text for desktop items
                mViews.get(i).icon = loadIcon(mViews.get(i)).icon;
            } else {
                // Handle AppWidget type
                if (mViews.get(i).type.equals("AppWidget") && mViews.get(i).view == null) {
                    // A widget view is added at its stored margins only when both coordinates are
                    // above 0; otherwise its layout params are left as they are.
                    mViews.get(i).view = WidgetHelper.getWidget(mContext, mViews.get(i), this);
                    if (mViews.get(i).view != null) {
                        addView(mViews.get(i).view); // Add the view to the layout

                        FrameLayout.LayoutParams widgetLayoutParams = (LayoutParams) mViews.get(i).view.getLayoutParams();
                        // Set layout parameters based on the current orientation
                        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            if (mViews.get(i).xP > 0 && mViews.get(i).yP > 0) {
                                widgetLayoutParams.leftMargin = mViews.get(i).xP;
                                widgetLayoutParams.topMargin = mViews.get(i).yP;
                                mViews.get(i).view.setLayoutParams(widgetLayoutParams);
                            }
                        } else {
                            if (mViews.get(i).xL > 0 && mViews.get(i).yL > 0) {
                                widgetLayoutParams.leftMargin = mViews.get(i).xL;
                                widgetLayoutParams.topMargin = mViews.get(i).yL;
                                mViews.get(i).view.setLayoutParams(widgetLayoutParams);
                            }
                        }
                    }
                }
            }
        }

        // Handle the icon background for desktop items
        if (this.iconBg != null && this.iconBg.getHeight() > 0 && this.iconBg.getWidth() > 0) {
            // iconBg is rescaled here, after this pass's icons were built, so getMask above used
            // iconBg at its earlier size. If iconScaledSize is 0 or less, 45dp is used instead.
            if (this.iconScaledSize > 0) {
                this.iconBg = Bitmap.createScaledBitmap(this.iconBg, this.iconScaledSize, this.iconScaledSize, true);
            } else {
                this.iconScaledSize = (int) LauncherUtils.convertDpToPixel(45, mContext);
                this.iconBg = Bitmap.createScaledBitmap(this.iconBg, this.iconScaledSize, this.iconScaledSize, true);
            }
        }

        boolean isPortraitFirstTime;
        boolean isLandFirstTime;
        ArrayList<DesktopItem> widgets;

        // Handle first-time placement of items in portrait and landscape modes
        isPortraitFirstTime = LauncherPrefs.getPortFirstTime(mContext);

        isLandFirstTime = LauncherPrefs.getLandFirstTime(mContext);


        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isPortraitFirstTime) { // First time in portrait mode
                // Widgets are taken out so saveData sees only grid items, and they are appended
                // again afterwards, so widgets end up after the grid items in the list.
                calculateGridPositions(); // Calculate grid positions
                widgets = removeWidgetsFromList(); // Remove widgets from the list
                WidgetHelper.saveData(this.mViews, false, totalGridSize); // Save data for portrait mode
                LauncherPrefs.setPortFirstTime(mContext, false); // Set flag to false
                this.mViews.addAll(widgets); // Add widgets back to the list
            }

            // Runs on every refresh, but only changes the search widget while its position for
            // this orientation is unset.
            setSearchWidgetPos(false);
        } else {
            if (isLandFirstTime) { // First time in landscape mode
                calculateGridPositions(); // Calculate grid positions
                widgets = removeWidgetsFromList(); // Remove widgets from the list
                WidgetHelper.saveData(this.mViews, true, totalGridSize); // Save data for landscape mode
                LauncherPrefs.setLandFirstTime(mContext, false); // Set flag to false
                this.mViews.addAll(widgets); // Add widgets back to the list
            }

            setSearchWidgetPos(true);
        }

        invalidate();
    }

    /**
     * Swaps the current widgets for fresh ones from WidgetHelper.getWidgetsData. Old widget views
     * are detached and their entries removed, and the new entries are appended with views at their
     * stored margins. With isSystemWidget, the size menu is reopened at currentView's stored
     * position.
     */
    public void refreshWidgets(boolean isSystemWidget) {
        int widgetsToRemove;
        int i;
        if (this.mViews != null) {
            widgetsToRemove = 0;
            for (i = 0; i < this.mViews.size(); i++) {
                if (this.mViews.get(i).type.equals("AppWidget") && this.mViews.get(i).view != null) {
                    removeView(this.mViews.get(i).view);
                    widgetsToRemove++;
                }
            }

            // One matching entry is removed per pass, as many times as views were detached, so the
            // loop never indexes past a removal.
            for (i = 0; i < widgetsToRemove; i++) {
                for (int j = 0; j < this.mViews.size(); j++) {
                    if (this.mViews.get(j).type.equals("AppWidget") && this.mViews.get(j).view != null) {
                        this.mViews.remove(j);
                        break;
                    }

                }
            }
        }

        ArrayList<DesktopItem> widgets = WidgetHelper.getWidgetsData();
        this.mViews.addAll(widgets);
        // Only entries without a view get one, so grid items and widgets that already have a view
        // are left untouched.
        for (i = 0; i < this.mViews.size(); i++) {
            if (this.mViews.get(i).type.equals("AppWidget") && this.mViews.get(i).view == null) {
                this.mViews.get(i).view = WidgetHelper.getWidget(this.mContext, this.mViews.get(i), this);
                addView(this.mViews.get(i).view);
                FrameLayout.LayoutParams widgetLayoutParams = (LayoutParams) this.mViews.get(i).view.getLayoutParams();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (this.mViews.get(i).xP > 0 && this.mViews.get(i).yP > 0) {
                        widgetLayoutParams.leftMargin = this.mViews.get(i).xP;
                        widgetLayoutParams.topMargin = this.mViews.get(i).yP;
                        this.mViews.get(i).view.setLayoutParams(widgetLayoutParams);
                    }
                } else if (this.mViews.get(i).xL > 0 && this.mViews.get(i).yL > 0) {
                    widgetLayoutParams.leftMargin = this.mViews.get(i).xL;
                    widgetLayoutParams.topMargin = this.mViews.get(i).yL;
                    this.mViews.get(i).view.setLayoutParams(widgetLayoutParams);
                }
            }
        }

        invalidate();
        if (isSystemWidget && this.currentView != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                createSystemWidgetsMenu(this.currentView.xP, this.currentView.yP);
            } else {
                createSystemWidgetsMenu(this.currentView.xL, this.currentView.yL);
            }

        }
    }


    /**
     * Fills item.icon and returns the same item. First a source bitmap is picked by type and theme
     * settings. Then it is masked or scaled to iconScaledSize and placed on an mViewSize tile. The
     * tile replaces the icon when enableShadow is on.
     */
    public DesktopItem loadIcon(DesktopItem item) {
        switch (item.type) {
            case "AppIcon":
                if (!item.useTheme) {
                    // Three fixed labels use bundled drawables instead of the app's own icon; one
                    // of them only when isCurrentUser is true.
                    if ((item.label.equals("WhatsApp") && item.isCurrentUser) || item.label.equals("YouTube") || item.label.equals("Google")) {
                        switch (item.label) {
                            case "YouTube":
                                item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.youtube_icon);
                                break;
                            case "WhatsApp":
                                item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.whatsapps);
                                break;
                            case "Google":
                                item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.google_icon);
                                break;
                        }
                    } else {
                        item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                    }
                } else if (item.themeResIdName == null || item.themePackage == null || item.themePackage.equals("")) {
                    item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                    item.useMask = true;
                } else {
                    try {
                        // The drawable name is looked up in the package named by
                        // LauncherPrefs.getPkgName, and the id found is then loaded from
                        // item.themePackage. An unknown name, shown by an id of 0, or an unknown
                        // package falls back to the masked app bitmap.
                        int themeResId = mContext.getPackageManager().getResourcesForApplication(LauncherPrefs.getPkgName(mContext)).getIdentifier(item.themeResIdName, "drawable", LauncherPrefs.getPkgName(mContext));
                        if (themeResId > 0) {
                            item.icon = WidgetHelper.drawableToBitmap(mContext, WidgetHelper.getDrawableFromPackage(mContext, item.themePackage, themeResId), true);
                        } else {
                            item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                            item.useMask = true;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        item.icon = LauncherUtils.getAppsBitmap(mContext, item);
                        item.useMask = true;
                    }
                }
                break;
            case "AppAdIcon":
                // With adsBitmap null the item keeps its previous icon.
                if (adsBitmap != null) {
                    item.icon = adsBitmap;
                }
                break;
            case "SystemIcon":
            case "LockedAppFolderIcon":
            case "FileFolderIcon":
            case "AppFolderIcon": {
                // These four types look up resIdName among this app's own drawables; the theme
                // path works as for AppIcon but falls back to this resource.
                int resId = mContext.getResources().getIdentifier(item.resIdName, "drawable", mContext.getPackageName());
                if (!item.useTheme) {
                    item.icon = BitmapFactory.decodeResource(getResources(), resId);
                } else if (item.themeResIdName == null || item.themePackage == null || item.themePackage.equals("")) {
                    item.icon = BitmapFactory.decodeResource(getResources(), resId);
                } else {
                    try {
                        int themeResId = mContext.getPackageManager().getResourcesForApplication(LauncherPrefs.getPkgName(mContext)).getIdentifier(item.themeResIdName, "drawable", LauncherPrefs.getPkgName(mContext));
                        if (themeResId > 0) {
                            item.icon = WidgetHelper.drawableToBitmap(mContext, WidgetHelper.getDrawableFromPackage(mContext, item.themePackage, themeResId), true);
                        } else {
                            item.icon = BitmapFactory.decodeResource(getResources(), resId);
                        }
                    } catch (PackageManager.NameNotFoundException e2) {
                        e2.printStackTrace();
                        item.icon = BitmapFactory.decodeResource(getResources(), resId);
                    }
                }
                break;
            }
            default:
                break;
        }
        // Example with a 225px tile and 90px padding: the 135px icon is drawn at x = 45, so 45 +
        // 135 + 45 = 225 centers it horizontally. It sits at the top, leaving the lower part of
        // the tile for the label.
        Bitmap result = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);
        if (item.icon != null) {
            if (iconBg != null && item.useMask) {
                item.icon = getMask(item.icon, iconBg);
            } else {
                item.icon = Bitmap.createScaledBitmap(item.icon, iconScaledSize, iconScaledSize, true);
            }


            mCanvas.drawBitmap(item.icon, mViewPadding / 2, 0, null);

            // The tile becomes the icon only when enableShadow is on. Otherwise item.icon is the
            // scaled icon alone, without the horizontal padding.
            if (enableShadow) {
                item.icon = IconEffects.getInstance(mContext).recreateIcon(result);
            }

        }
        return item;
    }
    /**
     * Takes effect from the next loadIcon call on; refreshAppGrid also rescales it to
     * iconScaledSize.
     */
    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }
    /**
     * Picks tile size, padding, icon size, text size and label length from the grid preference (0
     * largest, 2 smallest). Values other than 0, 1 and 2 match no case. Tile size and padding are
     * then turned into pixels; textSize and maxTextLength stay in dp and characters.
     */
    public void setViewParams() {
        switch (LauncherPrefs.getGridPos(mContext)) {
            case 0:
                mViewSize = 75;
                mViewPadding = 30;
                iconScaledSize = 45;
                textSize = 12;
                maxTextLength = 12;
                break;
            case 1:
                mViewSize = 65;
                mViewPadding = 25;
                iconScaledSize = 40;
                textSize = 11;
                maxTextLength = 11;
                break;
            case 2:
                mViewSize = 60;
                mViewPadding = 25;
                iconScaledSize = 35;
                textSize = 10;
                maxTextLength = 10;
                break;

        }
        // Example at density 3: preset 1 gives a 195px tile with 75px padding.
        mViewSize = WidgetHelper.convertDpToPixel(mContext, mViewSize);
        mViewPadding = WidgetHelper.convertDpToPixel(mContext, mViewPadding);
    }



    /**
     * Receives events from a view inside a system widget. Those coordinates are relative to that
     * view, so the parent LinearLayout's position is added to map them into this view's space; the
     * parent must be a LinearLayout. On DOWN the
     * parent's origin itself is recorded. Unlike onTouch, DOWN leaves isInDragMode and
     * currentIndex unchanged.
     */
    public void systemWidgetTouch(View iV, MotionEvent event) {
        // The parent must be a LinearLayout, or the cast throws. Its position places the touched
        // view in this view's coordinates.
        int x = (int) ((LinearLayout) iV.getParent()).getX();
        int y = (int) ((LinearLayout) iV.getParent()).getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                try {
                    ((MainActivity) mContext).setFlags();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
                // DOWN records only the parent's origin, without the finger's offset inside it.
                lastTouchDownXY[0] = x;
                lastTouchDownXY[1] = y;
                lastTouchMoveXY[0] = x;
                lastTouchMoveXY[1] = y;
                hideMenu();
                break;
            case MotionEvent.ACTION_UP:
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    currentView.isDraging = false;
                    swapIcons();
                }
                // UP and MOVE add the event's local offset to the parent's origin, giving
                // positions in this view's coordinates.
                lastTouchUpXY[0] = (int) (x + event.getX());
                lastTouchUpXY[1] = (int) (y + event.getY());
                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same 10px rule as onTouch, measured in this view's coordinates.
                if (isMenuVisible && (Math.abs(lastTouchMoveXY[0] - (x + event.getX())) > 10.0f || Math.abs(lastTouchMoveXY[1] - (y + event.getY())) > 10.0f)) {
                    hideMenu();
                }
                lastTouchMoveXY[0] = (int) (x + event.getX());
                lastTouchMoveXY[1] = (int) (y + event.getY());
                invalidate();
                break;
            default:
                invalidate();
                break;
        }
        mGesture.onTouchEvent(event);
    }
}
