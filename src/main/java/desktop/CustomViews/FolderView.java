/*
 * Draws a folder's items as a grid of icon cells on its own canvas and handles touch on them: a
 * tap launches an app, a long press starts a drag and, for apps, opens a context menu, and a drop
 * outside the view moves the item to the desktop. setViews must run before drawing or touch: it
 * sizes the grid through getGridSize, builds each cell's bitmap through loadIcon and gives each
 * cell a position. onTouch records the down, move and up points in shared arrays. onClick,
 * onLongClick, drawIcons and swapIcons read these points, together with isInDragMode, currentView
 * and currentIndex. folderViewScroll, desktopView and the click listener are dereferenced without
 * null checks, so they must be set before the first touch.
 */
package desktop.CustomViews;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;
import com.allarel.db.DesktopItemDb;
import com.allarel.model.DesktopItem;
import com.allarel.listener.ItemClickListener;
import com.d.helper.IconEffects;
import com.d.helper.ShadowHelper;
import com.d.helper.WidgetHelper;
import com.allarel.menu.AppContextMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own touch, click and long-click listener; initView registers all three on itself.
 */
public class FolderView extends FrameLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {

    /**
     * The menu this view last attached to desktopView; createAppMenu removes it before attaching a
     * new one.
     */
    AppContextMenu contexMenu;
    /**
     * Points are in view-local pixels from MotionEvent.getX/getY, truncated to int.
     */
    private int[] lastTouchDownXY = new int[2];
    /**
     * Also reset to the down point on ACTION_DOWN, so a long press without movement hit-tests
     * icons at the point where the finger went down.
     */
    private int[] lastTouchMoveXY = new int[2];
    /**
     * Written on ACTION_UP, which runs before the view dispatches onClick, so onClick hit-tests
     * the release point.
     */
    private int[] lastTouchUpXY = new int[2];
    /**
     * When true, loadIcon passes each composed cell bitmap through IconEffects instead of using it
     * directly.
     */
    public boolean enableShadow = false;
    private Context mContext;
    /**
     * Host that context menus are added to and removed from; hideMenu runs on every ACTION_DOWN
     * and dereferences it.
     */
    public DesktopView desktopView = null;
    /**
     * The item grabbed by the current long press; ACTION_UP clears it after the drop is handled.
     */
    private DesktopItem currentView;
    /**
     * One entry per grid slot; slots beyond the data are filled with "AppEmpty" items.
     */
    private ArrayList < DesktopItem > mViews;
    /**
     * In a locked folder, the dragged icon is clamped inside the view and swapIcons is skipped on
     * drop, so items cannot leave the folder.
     */
    private boolean isLockedAppsFolder = false;
    private int mViewPadding;
    Paint mTextPaint;
    /**
     * Scaled to iconScaledSize in setViews; loadIcon composes masked icons onto it through
     * getMask.
     */
    Bitmap iconBg;
    int totalRows = 0;
    int totalCol = 0;
    int totalGridSize = 0;
    /**
     * Side of one square cell in pixels; both drawing and hit rectangles use it for width and
     * height.
     */
    public int mViewSize = 50;
    /**
     * Equals mViewSize minus mViewPadding once setViews has run.
     */
    int iconScaledSize = 50;
    int orientation = 0;
    /**
     * Shadow of the dragged icon, built in onLongClick, drawn by previewSwap and released on
     * ACTION_UP.
     */
    private Bitmap tempShadowBitmap;
    /**
     * Labels of this length or longer are cut. For example, "Calculators" (11 chars) becomes
     * "Calculato.." (nine chars plus "..").
     */
    int maxTextLength = 11;
    /**
     * Gap in pixels between the bottom of a cell and the label baseline.
     */
    int textYOffest;
    ItemClickListener mOnViewClickListener;
    Paint mGridPaint, mShadowPaint;
    /**
     * Extra shift up and left, in pixels, applied to the dragged icon so it sits slightly off the
     * finger.
     */
    int rectOffset;
    boolean isInDragMode = false;
    /**
     * Index in mViews of the dragged icon, or -1; used by drawText to hide that icon's label while
     * it is dragged.
     */
    private int currentIndex = -1;
    private LockableScrollView folderViewScroll;
    /**
     * While true, a tap on a cell only clears this flag and does not launch anything.
     */
    boolean isMenuVisible = false;

    /**
     * Builds a context menu for cell index, attaches it to desktopView and places it near (x, y),
     * given in view-local pixels. The menu's click callback resets every stored position in that
     * item's folder. It then reloads and rebuilds the grid.
     */
    private void createAppMenu(int index, int x, int y) {

        // Detaches the previous menu so only one menu from this view is attached at a time.
        if (contexMenu != null)
            desktopView.removeView(contexMenu.getMenu());

        desktopView.contexMenu = new AppContextMenu(mContext, isLockedAppsFolder, new ItemClickListener() {

            @Override
            public void onItemClick(int pos, int longClick) {

                // pos indexes mViews; that cell's parentFolder selects which stored records are
                // reset.
                List < DesktopItemDb > data2 = DesktopItemDb.getAll(mViews.get(pos).parentFolder, "ASC");

                // reset stored positions so the folder is laid out again
                for (int i = 0; i < data2.size(); i++) {
                    // -1 in both coordinates marks a record as unplaced; setViews then gives it
                    // the next free grid slot, which repacks the folder.
                    data2.get(i).xP = -1;
                    data2.get(i).yP = -1;
                    data2.get(i).xL = -1;
                    data2.get(i).yL = -1;
                    data2.get(i).save();
                }

                ArrayList < DesktopItem > dataItem = WidgetHelper.getData(mViews.get(pos).parentFolder, "ASC");
                // The rebuild uses fixed sizes of 65dp cells and 25dp padding, so the icons become
                // 40dp regardless of the sizes used before.
                setViews(dataItem, WidgetHelper.convertDpToPixel(mContext, 65), WidgetHelper.convertDpToPixel(mContext, 25));
                invalidate();
            }
        });
        // The menu must be attached before createMenu and showMenu configure and position it.
        desktopView.addView(desktopView.contexMenu.getMenu());

        desktopView.contexMenu.createMenu(mViews.get(index));

        // The screen offset of this view converts the view-local x and y into the screen
        // coordinates that showMenu takes.
        int[] offset = new int[2];
        this.getLocationOnScreen(offset);

        // The menu is treated as 170dp wide. For example, at density 1, with a 300px view and 50px
        // cells, x=200 would overflow (370 > 300), so x becomes 200-170+50=80 and the menu opens
        // to the left of the cell.
        if (x + WidgetHelper.convertDpToPixel(mContext, 170) > this.getWidth())
            x = (x - WidgetHelper.convertDpToPixel(mContext, 170) + mViewSize);
        else if (x > this.getWidth() / 2)
            x = x - WidgetHelper.convertDpToPixel(mContext, 170);

        // Taps in the lower half open the menu upward by its assumed height. The menu is assumed
        // to be 190dp tall when widgets are hidden and 240dp otherwise. Taps in the upper half
        // shift it by one cell.
        if (LauncherPrefs.getHideWidgetsEnabled(mContext)) {
            if (y > this.getHeight() / 2)
                y = (y - (WidgetHelper.convertDpToPixel(mContext, 190) + mViewSize / 4));
            else
                y = y + mViewSize;
        } else {

            if (y > this.getHeight() / 2)
                y = (y - (WidgetHelper.convertDpToPixel(mContext, 240) + mViewSize));
            else
                y = y - mViewSize;
        }

        // Setting isMenuVisible makes the next tap on a cell dismiss instead of launch.
        desktopView.contexMenu.showMenu(x + offset[0], y + offset[1]);
        isMenuVisible = true;

        // Kept so the next createAppMenu call can detach this menu.
        contexMenu = desktopView.contexMenu;
    }

    /**
     * Cells whose icon is null or recycled, such as "AppEmpty" cells or items moved to the
     * desktop, draw neither icon nor label.
     */
    private void drawDesktopIcon(Canvas canvas, int i) {
        if (mViews.get(i).icon != null && !mViews.get(i).icon.isRecycled()) {
            // The icon is a full cell-size bitmap with its padding built in, so it is drawn
            // straight at the cell origin.
            canvas.drawBitmap(mViews.get(i).icon, mViews.get(i).xP, mViews.get(i).yP, null);
            drawText(canvas, i, mViews.get(i).xP, mViews.get(i).yP);
        }
    }

    /**
     * Draws the dragged icon at an arbitrary point, without a label.
     */
    private void drawDesktopIconTop(Canvas canvas, int i, int x, int y) {
        if (mViews.get(i).icon != null)
            canvas.drawBitmap(mViews.get(i).icon, x, y, null);
    }

    /**
     * Icon types are drawn at their stored cells; widgets are child views, so their position is
     * set through layout margins instead. A dragged icon is drawn after the loop so it appears
     * above every other cell.
     */
    private void drawIcons(Canvas canvas) {

        boolean dragIconDrawn = false;

        for (int i = 0; i < mViews.size(); i++) {

            if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("AppFolderIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppEmpty")) {

                if (isInDragMode) {

                    // The dragged icon is only noted here; it is painted after the loop from
                    // currentIndex.
                    if (mViews.get(i).isDraging) {

                        dragIconDrawn = true;

                    } else {
                        drawDesktopIcon(canvas, i);
                    }

                } else
                    drawDesktopIcon(canvas, i);

            } else if (mViews.get(i).type.equals("AppWidget")) {

                if (isInDragMode) {
                    if (mViews.get(i).isDraging) {

                        // Centres the widget on the finger and clamps it inside the view. For
                        // example, in a 300px-wide view, a 100px widget with the finger at x=280
                        // gets 230, which is clamped to 200.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                        params.leftMargin = lastTouchMoveXY[0] - mViews.get(i).view.getWidth() / 2;
                        params.leftMargin = ensureRange(params.leftMargin, getWidth() - mViews.get(i).view.getWidth());
                        params.topMargin = lastTouchMoveXY[1] - mViews.get(i).view.getHeight() / 2;
                        params.topMargin = ensureRange(params.topMargin, getHeight() - mViews.get(i).view.getHeight());

                        // Stored so the widget stays at the drop point once drag mode ends and
                        // margins come from xP/yP again.
                        mViews.get(i).xP = params.leftMargin;
                        mViews.get(i).yP = params.topMargin;

                        mViews.get(i).view.setLayoutParams(params);
                    }
                } else {

                    // Outside drag mode, widget margins follow the stored portrait position.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mViews.get(i).view.getLayoutParams();
                    params.leftMargin = mViews.get(i).xP;
                    params.topMargin = mViews.get(i).yP;
                    mViews.get(i).view.setLayoutParams(params);
                }
            }
        }

        if (dragIconDrawn) {

            // Centres the icon on the finger, shifted by rectOffset. For example, with 50px cells,
            // a 4px offset and the finger at (100, 80), the top-left is (71, 51).
            int topX = lastTouchMoveXY[0] - mViewSize / 2 - rectOffset;
            int topY = lastTouchMoveXY[1] - mViewSize / 2 - rectOffset;

            // Only a locked folder clamps the icon; otherwise it can follow the finger past the
            // edges, where a drop moves it to the desktop.
            if (isLockedAppsFolder) {
                topX = ensureRange(topX, getWidth() - mViewSize);
                topY = ensureRange(topY, getHeight() - mViewSize);
            }

            drawDesktopIconTop(canvas, currentIndex, topX, topY);
        }
    }

    /**
     * Centres the label under the cell, with its baseline textYOffest below the cell bottom. For
     * example, with 50px cells, a 30px-wide label and xP=100, the text starts at x=110. In drag
     * mode the dragged icon's label is left out.
     */
    private void drawText(Canvas canvas, int i, int xP, int yP) {

        if (isInDragMode) {

            if (i != currentIndex) {

                String label = mViews.get(i).label;

                if (label.length() >= maxTextLength)
                    label = label.substring(0, maxTextLength - 2).trim() + "..";

                int labelWidth = (int) mTextPaint.measureText(label);
                canvas.drawText(label, xP + ((mViewSize - labelWidth) / 2), yP + mViewSize + textYOffest, mTextPaint);
            }
        } else {
            String label = mViews.get(i).label;

            if (label.length() >= maxTextLength)
                label = label.substring(0, maxTextLength - 2).trim() + "..";
            int labelWidth = (int) mTextPaint.measureText(label);
            canvas.drawText(label, xP + ((mViewSize - labelWidth) / 2), yP + mViewSize + textYOffest, mTextPaint);
        }

    }

    /**
     * Clamps to [0, max] with max applied last, so a negative max wins. For example, (-5, 200)
     * gives 0, (250, 200) gives 200, and (10, -10) gives -10.
     */
    private int ensureRange(int value, int max) {
        return Math.min(Math.max(value, 0), max);
    }

    /**
     * Removes whichever menu desktopView currently holds, including one not created by this view.
     */
    private void hideMenu() {
        if (desktopView.contexMenu != null)
            desktopView.removeView(desktopView.contexMenu.getMenu());
        isMenuVisible = false;
    }

    private void initView() {
        // Stays hidden until getGridSize sizes the view and makes it visible.
        setVisibility(View.GONE);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setOnTouchListener(this);
        setOnClickListener(this);
        setOnLongClickListener(this);

        // All dp values are converted once here through mContext, which each constructor sets
        // before calling initView.
        rectOffset = WidgetHelper.convertDpToPixel(mContext, 4);

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.RED);
        mGridPaint.setStrokeWidth(WidgetHelper.convertDpToPixel(mContext, 1));
        mGridPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Paint used by previewSwap to draw the drop shadow.
        mShadowPaint.setColor(Color.parseColor("#e5e5e5"));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(WidgetHelper.convertDpToPixel(mContext, 11));
        mTextPaint.setColor(Color.parseColor("#989898"));
        textYOffest = WidgetHelper.convertDpToPixel(mContext, 5);
    }

    public FolderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.mContext = context;
        initView();
    }

    public FolderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mContext = context;
        initView();
    }

    public FolderView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    /**
     * Asks MainActivity to add the grabbed item as a desktop shortcut; mContext must be a
     * MainActivity or the cast throws. On success, the item's record is deleted, its cell is
     * emptied in place and the folder's stored positions are reset.
     */
    private void moveItemToDesktopView() {

        boolean ok = false;

        // One specific package for the current user is built with a different DesktopItem
        // constructor that passes a fixed third argument.
        if (currentView.type.equals("AppIcon") && currentView.pkg.equals("com.whatsapp") && currentView.isCurrentUser) {
            ok = ((MainActivity) mContext).addShortcut(new DesktopItem(currentView.label, currentView.type, "whatsapps", currentView.pkg));
        } else {
            ok = ((MainActivity) mContext).addShortcut(new DesktopItem(currentView.userId, currentView.label, currentView.type, currentView.pkg, currentView.infoName, currentView.isHidden, currentView.isLocked, 0, currentView.isCurrentUser));
        }

        if (ok) {
            // The cell becomes "AppEmpty" with a null icon, so drawing skips it without rebuilding
            // mViews.
            DesktopItemDb.deleteItem(currentView);
            currentView.type = "AppEmpty";
            if (currentView.icon != null) {
                currentView.icon.recycle();
                currentView.icon = null;
            }

            // Resetting every remaining record to -1 lets the next setViews repack the folder
            // without a gap.
            List < DesktopItemDb > data2 = DesktopItemDb.getAll(currentView.parentFolder, "ASC");

            for (int i = 0; i < data2.size(); i++) {
                data2.get(i).xP = -1;
                data2.get(i).yP = -1;
                data2.get(i).xL = -1;
                data2.get(i).yL = -1;
                data2.get(i).save();
            }
        }

    }

    /**
     * Exchanges the portrait positions of two cells and saves both records; deltaX and deltaY hold
     * the old position of from during the exchange. A second redraw is posted 100 ms later.
     */
    private void playSwap(int from, int to) {

        int deltaX = mViews.get(from).xP;
        int deltaY = mViews.get(from).yP;

        mViews.get(from).xP = mViews.get(to).xP;
        mViews.get(from).yP = mViews.get(to).yP;

        DesktopItemDb.updateItemPortrait(mViews.get(from));

        mViews.get(to).xP = deltaX;
        mViews.get(to).yP = deltaY;

        DesktopItemDb.updateItemPortrait(mViews.get(to));

        invalidate();
        isMenuVisible = false;

        postDelayed(new Runnable() {

            @Override
            public void run() {
                invalidate();
            }
        }, 100);

    }

    /**
     * During a drag, draws the shadow bitmap on each cell under the finger. It runs before
     * drawIcons, so the shadow lies beneath the icons. Rect.contains includes the left and top
     * edges but not the right and bottom, so a cell at x=50 with 50px cells covers x 50 to 99.
     */
    private void previewSwap(Canvas canvas) {
        for (int i = 0; i < mViews.size(); i++) {
            Rect vR = new Rect();
            vR.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);
            if (vR.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {

                if (currentIndex != -1 && tempShadowBitmap != null) {

                    canvas.drawBitmap(tempShadowBitmap, mViews.get(i).xP, mViews.get(i).yP, mShadowPaint);
                }
            }
        }
    }

    /**
     * Resolves the raw icon by type, then composes it, padded, into a square bitmap the size of
     * one cell. The item is changed in place and the same object is returned. Types not listed in
     * the switch keep whatever icon they already had.
     */
    private DesktopItem loadIcon(DesktopItem v) {

        switch (v.type) {

            case "SystemIcon":
            case "FileFolderIcon":
            case "AppFolderIcon":

                // Resource icons are looked up by resIdName among this app's own drawables.
                int appIconResource = mContext.getResources().getIdentifier(v.resIdName, "drawable", mContext.getPackageName());
                v.icon = BitmapFactory.decodeResource(getResources(), appIconResource);
                break;

            case "AppIcon":

                if (!v.useTheme)
                    v.icon = LauncherUtils.getAppsBitmap(mContext, v);
                else {

                    // A themed icon's id is looked up in the package named by
                    // LauncherPrefs.getPkgName and then loaded from themePackage. Each failure
                    // path falls back to the app's own bitmap with useMask set, so it is composed
                    // on iconBg below.
                    if (v.themeResIdName != null && v.themePackage != null && !v.themePackage.equals("")) {

                        int id = 0;
                        try {
                            id = mContext.getPackageManager()
                                    .getResourcesForApplication(LauncherPrefs.getPkgName(mContext))
                                    .getIdentifier(v.themeResIdName, "drawable", LauncherPrefs.getPkgName(mContext));
                            if (id > 0) {
                                v.icon = WidgetHelper.drawableToBitmap(mContext, WidgetHelper.getDrawableFromPackage(mContext, v.themePackage, id), true);
                            } else {
                                v.icon = LauncherUtils.getAppsBitmap(mContext, v);
                                v.useMask = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            v.icon = LauncherUtils.getAppsBitmap(mContext, v);
                            v.useMask = true;
                        }
                    } else {
                        v.icon = LauncherUtils.getAppsBitmap(mContext, v);
                        v.useMask = true;
                    }
                }

                break;

            case "AppAdIcon":
                if (v.icon != null) {
                    invalidate();
                }
                break;
        }

        // ARGB_4444 keeps the alpha channel at two bytes per pixel.
        Bitmap desktopBitmap = Bitmap.createBitmap(mViewSize, mViewSize, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(desktopBitmap);

        if (v.icon != null) {

            // Masked icons come back at iconBg's size through getMask; all others are scaled to
            // iconScaledSize.
            if (iconBg != null && v.useMask) {
                v.icon = getMask(v.icon, iconBg);
            } else {
                v.icon = Bitmap.createScaledBitmap(v.icon, iconScaledSize, iconScaledSize, true);
            }

            // Half the padding on the top and left centres the icon. For example, with 65px cells
            // and 25px padding, a 40px icon is drawn at 12, leaving 13px to the right and below.
            int padding = mViewPadding / 2;
            c.drawBitmap(v.icon, padding, padding, null);
            // The item's icon becomes the whole cell bitmap, which is why drawDesktopIcon draws at
            // the cell origin without an offset.
            v.icon = enableShadow ? IconEffects.getInstance(mContext).recreateIcon(desktopBitmap) : desktopBitmap;
        }

        return v;
    }

    private void swapIcons() {

        // The drop point is tested against the view's bounds with edges included; a point outside
        // sends the dragged item to the desktop.
        if (lastTouchMoveXY[0] >= 0 && lastTouchMoveXY[0] <= this.getWidth() && lastTouchMoveXY[1] >= 0 && lastTouchMoveXY[1] <= this.getHeight()) {

            for (int i = 0; i < mViews.size(); i++) {
                Rect vR = new Rect();
                vR.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);

                if (vR.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                }
            }

        } else {
            // dropped outside the folder: move the item to the desktop
            moveItemToDesktopView();
            // After the move, the listener is told (0, 0).
            mOnViewClickListener.onItemClick(0, 0);

        }

        // Clears the dragged index so drawing and labels stop treating any cell as dragged.
        currentIndex = -1;
    }

    /**
     * Hit-tests the cell under the last ACTION_UP point. The touch-down already closed any menu,
     * and only "AppIcon" cells launch. When nothing is hit, the listener still gets (0, 0).
     */
    @Override
    public void onClick(View v) {

        // clicked stays 0 unless a cell contains the release point.
        int i = 0;
        int clicked = 0;

        while (i < mViews.size()) {
            Rect vR = new Rect();
            vR.set(mViews.get(i).xP, mViews.get(i).yP, mViews.get(i).xP + mViewSize, mViews.get(i).yP + mViewSize);

            // A drop that ended a drag does not count as a tap, because isInDragMode is still
            // checked here.
            if (vR.contains(lastTouchUpXY[0], lastTouchUpXY[1]) && !isInDragMode) {

                if (!isMenuVisible) {

                    // Only "AppIcon" cells are launched, through the MainActivity cast of
                    // mContext.
                    if (mViews.get(i).type.equals("AppIcon")) {
                        ((MainActivity) mContext).onItemClickListener(new AppItem(mViews.get(i).userId, mViews.get(i).label, true, mViews.get(i).pkg, mViews.get(i).infoName, false,
                                mViews.get(i).isLocked,
                                mViews.get(i).isCurrentUser), "");
                    }
                } else
                    isMenuVisible = false;

                clicked = i;
                break;
            }

            i++;
        }

        // The hit index is passed as both arguments.
        mOnViewClickListener.onItemClick(clicked, clicked);
        hideMenu();
    }

    /**
     * Nothing is drawn until setViews has filled mViews. The swap preview is painted first so it
     * lies beneath the icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mViews != null) {

            if (isInDragMode)
                previewSwap(canvas);
            drawIcons(canvas);
        }
        super.onDraw(canvas);
    }

    /**
     * Enters drag mode, locks scrolling and picks the item under the press. Returning true marks
     * the long press as handled, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {

        isInDragMode = true;
        folderViewScroll.setScrollingEnabled(false);

        for (int i = 0; i < mViews.size(); i++) {

            if (mViews.get(i).type.equals("AppWidget")) {

                Rect vR = new Rect();

                // A widget's hit rectangle starts at the view's current X/Y, and its right and
                // bottom edges add the view's size to the stored portrait or landscape position.
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    vR.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xP, mViews.get(i).view.getHeight() + mViews.get(i).yP);
                else
                    vR.set((int) mViews.get(i).view.getX(), (int) mViews.get(i).view.getY(), mViews.get(i).view.getWidth() + mViews.get(i).xL, mViews.get(i).view.getHeight() + mViews.get(i).yL);

                if (vR.contains(lastTouchDownXY[0], lastTouchDownXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    break;
                }

            } else if (mViews.get(i).type.equals("AppIcon") || mViews.get(i).type.equals("SystemIcon") || mViews.get(i).type.equals("AppFolderIcon")) {
                Rect vR = new Rect();
                vR.set(mViews.get(i).xP, mViews.get(i).yP, mViewSize + mViews.get(i).xP, mViewSize + mViews.get(i).yP);

                // Icons are tested at the last move point, which equals the down point when the
                // finger has not moved.
                if (vR.contains(lastTouchMoveXY[0], lastTouchMoveXY[1])) {
                    mViews.get(i).isDraging = true;
                    currentView = mViews.get(i);
                    currentIndex = i;

                    if (isInDragMode) {
                        // Only apps get a context menu; it is anchored at the right edge of the
                        // pressed cell.
                        if (mViews.get(i).type.equals("AppIcon"))
                            createAppMenu(currentIndex, (mViews.get(currentIndex).xP + mViewSize), mViews.get(currentIndex).yP);

                        // The shadow is built from the already composed cell bitmap and then
                        // outlined and blurred on its own canvas.
                        tempShadowBitmap = ShadowHelper.getInstance(mContext).createMediumDropShadow(mViews.get(i).icon);
                        if (tempShadowBitmap != null) {
                            Canvas canvas = new Canvas(tempShadowBitmap);
                            ShadowHelper.getInstance(mContext).applyExpensiveOutlineWithBlur(tempShadowBitmap, canvas);
                        }
                    }
                    break;
                }

            }
        }

        invalidate();
        return true;
    }

    /**
     * Records touch points for the click and long-click handlers and drives dragging: ACTION_DOWN
     * resets drag mode and hides the menu, ACTION_MOVE tracks the finger, and ACTION_UP finishes a
     * drag and frees the shadow.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                isInDragMode = false;
                lastTouchDownXY[0] = (int) event.getX();
                lastTouchDownXY[1] = (int) event.getY();
                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();
                hideMenu();
                break;

            case MotionEvent.ACTION_MOVE:

                if (isMenuVisible) {
                    // Movement is measured from the previous move point, not from the down point,
                    // so only a jump of more than 10px on either axis between events hides the
                    // menu.
                    if (Math.abs(lastTouchMoveXY[0] - event.getX()) > 10 || Math.abs(lastTouchMoveXY[1] - event.getY()) > 10)
                        hideMenu();
                }

                lastTouchMoveXY[0] = (int) event.getX();
                lastTouchMoveXY[1] = (int) event.getY();

                invalidate();
                break;

            case MotionEvent.ACTION_UP:

                // Scrolling is restored on every release, whether or not a drag took place.
                folderViewScroll.setScrollingEnabled(true);

                // Drag mode ends here only when an item was grabbed.
                if (currentView != null && isInDragMode) {
                    isInDragMode = false;
                    currentView.isDraging = false;
                    if (!isLockedAppsFolder)
                        swapIcons();
                    currentView = null;
                }

                lastTouchUpXY[0] = (int) event.getX();
                lastTouchUpXY[1] = (int) event.getY();

                ShadowHelper.getInstance(mContext).recycleShadowBitmap(tempShadowBitmap);
                tempShadowBitmap = null;
                invalidate();
                break;

        }

        // Returning false lets the view's own touch handling run, which is what fires onClick and
        // onLongClick.
        return false;

    }

    public void setFolderViewScroll(LockableScrollView folderViewScroll) {
        this.folderViewScroll = folderViewScroll;
    }

    public void setIconBg(Bitmap iconBg) {
        this.iconBg = iconBg;
    }

    public void setLockedAppsFolder(boolean flag) {
        this.isLockedAppsFolder = flag;
    }

    /**
     * Maps an item count to the smallest grid listed for it, sizes the view to fit and shows it.
     * For example, 7 items give 3 rows and 3 columns, so 9 cells. Counts above 25 match no branch,
     * and the previous totals stay. The viewSize argument is not read; mViewSize, which setViews
     * sets first, is used instead.
     */
    public int getGridSize(int viewSize, int size) {

        if (size <= 2) {
            totalRows = 1;
            totalCol = 2;
        } else if (size <= 3) {
            totalRows = 1;
            totalCol = 3;
        } else if (size <= 4) {
            totalRows = 2;
            totalCol = 2;
        } else if (size <= 6) {
            totalRows = 2;
            totalCol = 3;
        } else if (size <= 9) {
            totalRows = 3;
            totalCol = 3;
        } else if (size <= 12) {
            totalRows = 3;
            totalCol = 4;
        } else if (size <= 16) {
            totalRows = 4;
            totalCol = 4;
        } else if (size <= 20) {
            totalRows = 5;
            totalCol = 4;
        } else if (size <= 25) {
            totalRows = 5;
            totalCol = 5;
        }

        // The view is sized to the cells plus 10dp of width and 40dp of height.
        setLayoutParams(new LinearLayout.LayoutParams((totalCol * mViewSize + WidgetHelper.convertDpToPixel(mContext, 10)), (totalRows * mViewSize + WidgetHelper.convertDpToPixel(mContext, 40))));

        setVisibility(View.VISIBLE);

        return totalGridSize = totalRows * totalCol;
    }

    /**
     * Shrinks the icon by 18dp and centres it on the background at a 9dp inset; the result has the
     * background's size. For example, at density 1 with a 40px background, the icon is 22px wide
     * and sits at 9, leaving 9px on the right.
     */
    public Bitmap getMask(Bitmap icon, Bitmap iconBg) {

        int newScale = iconScaledSize - WidgetHelper.convertDpToPixel(mContext, 18);
        int newStartPosition = WidgetHelper.convertDpToPixel(mContext, 18) / 2;
        icon = Bitmap.createScaledBitmap(icon, newScale, newScale, true);

        Bitmap bmpOverlay = Bitmap.createBitmap(iconBg.getWidth(), iconBg.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bmpOverlay);
        canvas.drawBitmap(iconBg, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        canvas.drawBitmap(icon, newStartPosition, newStartPosition, null);
        return bmpOverlay;
    }

    public void setOnViewClickListener(ItemClickListener listener) {
        this.mOnViewClickListener = listener;
    }

    /**
     * mViewSize must be set before getGridSize, which sizes the view from it. The returned list is
     * mViews itself, so changes a caller makes to it show up in drawing.
     */
    public ArrayList < DesktopItem > setViews(ArrayList < DesktopItem > data, int viewSize, int viewPadding) {

        mViewSize = viewSize;
        orientation = getResources().getConfiguration().orientation;
        totalGridSize = getGridSize(viewSize, data.size());

        mViews = new ArrayList < > ();

        mViewPadding = viewPadding;
        iconScaledSize = mViewSize - mViewPadding;

        // Each call rescales the current iconBg, so it should be set through setIconBg before this
        // call.
        if (iconBg != null)
            iconBg = Bitmap.createScaledBitmap(iconBg, iconScaledSize, iconScaledSize, true);

        int rowCount = 0;
        int tempX = 0;
        int tempY = 0;

        // items are laid out column by column, totalRows per column
        for (int i = 0; i < totalGridSize; i++) {

            // Each cell is a new object with fields copied from the data item, though its icon
            // bitmap is the one loadIcon produced for that item.
            DesktopItem v = new DesktopItem();

            if (i < data.size()) {
                // loadIcon replaces the icon of the source item itself and may set its
                // useMask. The copy below therefore reads the updated useMask.
                v.icon = loadIcon(data.get(i)).icon;
                v.mID = data.get(i).mID;
                v.xP = data.get(i).xP;
                v.yP = data.get(i).yP;
                v.xL = data.get(i).xL;
                v.yL = data.get(i).yL;
                v.userId = data.get(i).userId;
                v.label = data.get(i).label;
                v.infoName = data.get(i).infoName;
                v.pkg = data.get(i).pkg;
                v.isLocked = data.get(i).isLocked;
                v.isHidden = data.get(i).isHidden;
                v.type = data.get(i).type;
                v.resIdName = data.get(i).resIdName;
                v.parentFolder = data.get(i).parentFolder;
                v.isCurrentUser = data.get(i).isCurrentUser;
                v.useMask = data.get(i).useMask;

            } else {

                v = new DesktopItem();
                v.type = "AppEmpty";
            }

            // A full column moves x one cell right and restarts y at the top.
            if (rowCount == totalRows) {
                rowCount = 0;
                tempX = tempX + viewSize;
                tempY = 0;
            }

            rowCount++;

            if (i % totalRows != 0)
                tempY = tempY + viewSize;

            // A stored position is kept unless both x and y are -1, so only unplaced items take
            // the next grid slot.
            if (v.xP == -1 && v.yP == -1) {
                v.xP = tempX;
                v.yP = tempY;
            }

            mViews.add(v);
        }

        return mViews;
    }

}
