/*
 * Fetches a remote config with a Volley GET, parses it with Gson and fills a three-column grid
 * with the thumbnails of its wallpapers section, each at baseUrl plus the item's image path. A tap
 * on a thumbnail calls applyWallpaper, which loads the same URL at full size through Glide, sets
 * it on a new thread and then, back on the main thread, toasts, returns RESULT_OK and finishes.
 * The progress bar is shared by both stages: it is hidden when the grid or the failure message
 * appears, and shown again while a chosen picture loads. A failed request, unparsable JSON or a
 * missing list all end in showMessage.
 */
package com.nornera.rlauncher.background;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.nornera.r.launcher.R;
import com.nornera.rlauncher.FileExplorerApp;
import com.nornera.rlauncher.model.AdItem;
import com.nornera.rlauncher.model.config.RemoteConfig;
import com.nornera.rlauncher.model.config.WallpapersSection;
import com.nornera.rlauncher.util.LauncherUtils;

import java.util.ArrayList;

/**
 * Lists the catalogue's wallpapers. A tap sets the picture as the wallpaper and returns RESULT_OK.
 */
public class BackgroundSelection extends AppCompatActivity {

    /**
     * Found once in onCreate; the request callbacks and applyWallpaper use them later.
     */
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView messageView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_selection);

        recyclerView = findViewById(R.id.rv_wallpapers);
        progressBar = findViewById(R.id.pb_wallpapers);
        messageView = findViewById(R.id.tv_wallpapers_message);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The string resource and "appMarket" are joined as they stand, with no separator added
        // between them.
        StringRequest request = new StringRequest(Request.Method.GET, getString(R.string.server_url) + "appMarket",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Starts as null so that every path that yields no list, including a
                        // thrown parse error, reaches showMessage.
                        WallpapersSection section = null;
                        try {
                            // Malformed JSON throws and is caught below; an empty response makes
                            // Gson return null, which the check after this line covers.
                            RemoteConfig config = new Gson().fromJson(response, RemoteConfig.class);
                            if (config != null)
                                section = config.getWallpapers();
                        } catch (Exception e) {
                            section = null;
                        }
                        // A missing section and a section without a list both count as failure; an
                        // empty list passes and gives an empty grid.
                        if (section == null || section.getWallpapers() == null) {
                            showMessage();
                            return;
                        }
                        // The spinner is hidden only here and in showMessage, so it stays up until
                        // the request has answered.
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setAdapter(new WallpaperAdapter(section.getBaseUrl(), section.getWallpapers()));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage();
                    }
                });
        // The request runs on the app-wide queue, and Volley delivers its callbacks later on the
        // main thread.
        FileExplorerApp.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * Used by all three failure paths: the spinner is hidden and the fixed failure text takes the
     * place of the grid.
     */
    private void showMessage() {
        progressBar.setVisibility(View.GONE);
        messageView.setText(R.string.wallpapers_load_failed);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the full picture, sets it on a worker thread (setMobWallpaper must not run on the main
     * thread), then closes with RESULT_OK.
     */
    private void applyWallpaper(String url) {
        // The spinner is shown again over the grid; it is hidden on a failed load, and on success
        // the activity finishes instead.
        progressBar.setVisibility(View.VISIBLE);
        // A CustomTarget built without a size asks Glide for the picture at its original size, not
        // at thumbnail size.
        Glide.with(this).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LauncherUtils.setMobWallpaper(BackgroundSelection.this, resource);
                        // The toast, setResult and finish must run on the main thread, so they are
                        // posted back once the wallpaper is set.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BackgroundSelection.this, R.string.wallpaper_applied, Toast.LENGTH_LONG).show();
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(BackgroundSelection.this, R.string.wallpaper_not_applied, Toast.LENGTH_LONG).show();
            }

            // Nothing to release, since the bitmap is used only inside onResourceReady.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Holds the list checked as non-null in onResponse; each cell's URL is baseUrl followed by the
     * item's image, so baseUrl "base/" and image "a.jpg" give "base/a.jpg".
     */
    private class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperHolder> {
        private final String baseUrl;
        private final ArrayList<AdItem> wallpapers;

        WallpaperAdapter(String baseUrl, ArrayList<AdItem> wallpapers) {
            this.baseUrl = baseUrl;
            this.wallpapers = wallpapers;
        }

        @NonNull
        @Override
        public WallpaperHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_selection_item, parent, false);
            return new WallpaperHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WallpaperHolder holder, int position) {
            // Final so the click listener can capture it; the thumbnail and the applied wallpaper
            // come from this same URL.
            final String url = baseUrl + wallpapers.get(position).image;
            Glide.with(BackgroundSelection.this).load(url).placeholder(R.drawable.loading).into(holder.image);
            holder.image.setContentDescription(wallpapers.get(position).name);
            // Set again on every bind because holders are recycled, so a reused cell never keeps
            // the previous item's URL.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyWallpaper(url);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }

        /**
         * Keeps the ImageView lookup so that binding does not search the layout again.
         */
        class WallpaperHolder extends RecyclerView.ViewHolder {
            ImageView image;

            WallpaperHolder(View view) {
                super(view);
                image = view.findViewById(R.id.iv_wallpaper);
            }
        }
    }
}
