/*
 * Application class that enables multidex, registers six ActiveAndroid model classes and
 * initializes the database, then publishes itself through a static singleton. It also builds a
 * Volley request queue, bitmap cache and image loader on first request and shares them afterwards.
 * getImageLoader makes sure the queue and cache exist before it builds the loader from them.
 * getInstance returns null until onCreate has finished.
 */
package com.nornera.rlauncher;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Configuration;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.nornera.rlauncher.background.LruBitmapCache;
import com.nornera.rlauncher.data.HiddenAppInfo;
import com.nornera.rlauncher.data.LockedAppInfo;
import com.nornera.rlauncher.data.TaskBarAppInfo;
import com.nornera.rlauncher.data.ThemeAppIcon;
import com.nornera.rlauncher.data.ThemeInfo;
import com.allarel.db.DesktopItemDb;

public class FileExplorerApp extends MultiDexApplication  {
    /**
     * addToRequestQueue stamps every request it receives with this tag.
     */
    public static final String TAG = FileExplorerApp.class
            .getSimpleName();

    public static final int REQ_PICK_BOOKMARK = 11;

    public static final String EXTRA_FOLDER = "net.appositedesigns.fileexplorer.extra.FOLDER";
    public static final String EXTRA_SELECTED_BOOKMARK = "net.appositedesigns.fileexplorer.extra.SELECTED_BOOKMARK";

    public static final int THEME_WHITE = android.R.style.Theme_Holo_Light_NoActionBar;

    LruBitmapCache mLruBitmapCache;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    private static FileExplorerApp mInstance;

    /**
     * mInstance is assigned only at the end of onCreate, so calls made earlier get null.
     */
    public static synchronized FileExplorerApp getInstance() {
        return mInstance;
    }

    /**
     * The shared tag lets RequestQueue.cancelAll(TAG) reach every request added through this
     * method.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs in attachBaseContext, before onCreate, so classes held in secondary dex files
        // can be loaded before any other app code runs.
        MultiDex.install(this);
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect: the ImageLoader below reads mRequestQueue directly, so the
        // field must be non-null first.
        getRequestQueue();
        if (mImageLoader == null) {
            // Also called for its side effect, so mLruBitmapCache is filled before it is handed to
            // the loader.
            getLruBitmapCache();
            mImageLoader = new ImageLoader(this.mRequestQueue, mLruBitmapCache);
        }
        return this.mImageLoader;
    }

    public LruBitmapCache getLruBitmapCache() {
        // Created on the first call and reused afterwards.
        if (this.mLruBitmapCache == null)
            this.mLruBitmapCache = new LruBitmapCache();
        return this.mLruBitmapCache;
    }

    public RequestQueue getRequestQueue() {
        if (this.mRequestQueue == null)
            this.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        return this.mRequestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every model class is registered here, and its table is available once initialize has
        // run.
        Configuration.Builder configurationBuilder = new Configuration.Builder(this);
        configurationBuilder.addModelClass(TaskBarAppInfo.class);
        configurationBuilder.addModelClass(HiddenAppInfo.class);
        configurationBuilder.addModelClass(ThemeInfo.class);
        configurationBuilder.addModelClass(ThemeAppIcon.class);
        configurationBuilder.addModelClass(LockedAppInfo.class);
        configurationBuilder.addModelClass(DesktopItemDb.class);
        ActiveAndroid.initialize(configurationBuilder.create());
        ActiveAndroid.initialize(this);

        mInstance = this;
    }
}
