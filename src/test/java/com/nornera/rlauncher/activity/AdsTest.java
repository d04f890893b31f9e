/*
 * Tests the ad flow that runs when a user opens Themes from the desktop Customize menu. That click
 * starts an activity for result with request code 20 and shows a "Remove Ads" dialog. The tests
 * check both dialog buttons, the "showRemoveAdDialog" preference, the billing answer, the
 * full-screen flag being restored, and the banner container. The static helpers reach Themes
 * through real touch events on the desktop view; ImageViewer-free helpers like `row` read menu
 * rows by index. BillingService's static `purchased` field is switched by reflection and reset in
 * a `finally` block, so later tests see the unpaid state again.
 */
package com.nornera.rlauncher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.allarel.db.DesktopItemDb;
import com.google.android.gms.ads.AdView;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.LauncherTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import billing.BillingService;

/** Banner and interstitial stand-ins, the remove-ads offer and billing that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Long-presses an empty desktop cell and taps DesktopMenu row 0 (Customize); returns its Themes row. */
    static View customizeThemesRow(MainActivity main) {
        // The middle empty slot is used; for example, with 30 empty slots it is index 15. Adding
        // 10 pixels puts the press inside that cell rather than on its corner.
        List<DesktopItemDb> empty = DesktopItemDb.getEmptySlots("Desktop");
        int x = empty.get(empty.size() / 2).xP + 10;
        int y = empty.get(empty.size() / 2).yP + 10;
        // DOWN and UP share the same down time. The UP comes 700 ms later and the looper idles for
        // those 700 ms in between, so the desktop's long-press handling has time to fire.
        long t = SystemClock.uptimeMillis();
        main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        LauncherTestSupport.idle(700);
        main.desktopView.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, y, 0));
        // DesktopMenu is taken to be the last child that the long press added to `desktopView`.
        View desktopMenu = main.desktopView.getChildAt(main.desktopView.getChildCount() - 1);
        row(desktopMenu, 0).performClick();
        return row(main.desktopView.customizeMenu.getMenu(), 0);
    }

    static void openThemes(MainActivity main) {
        customizeThemesRow(main).performClick();
    }

    static View row(View menu, int i) {
        // Menu rows are the children of the menu's `R.id.menu_container`, in display order.
        return ((ViewGroup) menu.findViewById(R.id.menu_container)).getChildAt(i);
    }

    /** Lifecycle callbacks that do nothing unless overridden. */
    abstract static class Callbacks implements Application.ActivityLifecycleCallbacks {
        /**
         * The interface requires every callback, so these are empty; a subclass overrides only the
         * one it needs.
         */
        public void onActivityCreated(Activity a, Bundle b) { }
        public void onActivityStarted(Activity a) { }
        public void onActivityResumed(Activity a) { }
        public void onActivityPaused(Activity a) { }
        public void onActivityStopped(Activity a) { }
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { }
    }

    static boolean fullScreen(MainActivity main) {
        // Reads the `FLAG_FULLSCREEN` bit straight from the window's current layout attributes.
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void themesShowsTheInterstitialThenTheOfferAndRestoresFlags() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        View themes = customizeThemesRow(main);
        // The flag is cleared first so the test can see it come back after the click.
        main.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        themes.performClick();

        // A single Themes click starts an activity for result with code 20 and shows the offer
        // dialog straight away.
        assertEquals(20, shadowOf(main).getNextStartedActivityForResult().requestCode);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Remove Ads", shadowOf(offer).getTitle().toString());
        // Full screen is still off 500 ms after the click and back on by 700 ms, so the flag is
        // restored somewhere between those two times.
        LauncherTestSupport.idle(500);
        assertFalse(fullScreen(main));
        LauncherTestSupport.idle(200);
        assertTrue(fullScreen(main));
    }

    @Test
    public void noStopsTheOfferForTheNextAd() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        openThemes(main);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button both closes the offer and stores false under "showRemoveAdDialog".
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LauncherTestSupport.idle(100);
        assertFalse(offer.isShowing());
        assertFalse(main.sharedPreferences.getBoolean("showRemoveAdDialog", true));

        // Opening Themes again still starts request 20, but the latest dialog is the old offer,
        // which shows no new offer was created.
        LauncherTestSupport.idle(1000);
        openThemes(main);
        assertEquals(20, shadowOf(main).getNextStartedActivityForResult().requestCode);
        assertSame(offer, ShadowDialog.getLatestDialog());
    }

    @Test
    public void yesBuysNoAdsUnpaidTellsTheUserAndAdsStayOn() {
        MainActivity main = LauncherTestSupport.startLauncher().get();
        openThemes(main);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // In tests, billing answers unpaid to the positive button: a `purchase_not_completed`
        // toast appears and "no_ads" stays unbought.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LauncherTestSupport.idle(100);
        assertFalse(offer.isShowing());
        assertEquals(main.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(BillingService.isPurchased(main, "no_ads"));

        // The next interstitial still shows and the offer comes again.
        LauncherTestSupport.idle(1000);
        // `requestNewInterstitial(false)` is called directly; the new, different dialog object
        // that is showing is the offer coming back.
        main.requestNewInterstitial(false);
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(offer, next);
        assertTrue(next.isShowing());
    }

    @Test
    public void theBannerFailsAndEmptiesItsContainerAndAPaidStateStopsAds() {
        // What the container holds when onCreate ends, before the banner's load is answered.
        final List<View> banner = new ArrayList<>();
        ((Application) LauncherTestSupport.app()).registerActivityLifecycleCallbacks(new Callbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                // The `isEmpty` check records only the first MainActivity, the one `startLauncher`
                // builds, and not the later paid one.
                if (activity instanceof MainActivity && banner.isEmpty()) {
                    banner.add(((ViewGroup) activity.findViewById(R.id.ll_ad_container)).getChildAt(0));
                }
            }
        });
        MainActivity main = LauncherTestSupport.startLauncher().get();
        assertTrue(banner.get(0) instanceof AdView);
        // The container that held an AdView after onCreate is empty once the failed load has been
        // handled.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_ad_container)).getChildCount());

        // Setting `purchased` to true makes BillingService report a paid state; the `finally`
        // block puts it back even when an assertion fails.
        ReflectionHelpers.setStaticField(BillingService.class, "purchased", true);
        try {
            // A second MainActivity built under the paid state adds no banner, and its Themes
            // click leaves the latest dialog unchanged.
            MainActivity paid = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
            assertEquals(0, ((LinearLayout) paid.findViewById(R.id.ll_ad_container)).getChildCount());
            Dialog before = ShadowDialog.getLatestDialog();
            openThemes(paid);
            assertSame(before, ShadowDialog.getLatestDialog());
        } finally {
            ReflectionHelpers.setStaticField(BillingService.class, "purchased", false);
        }
    }
}
