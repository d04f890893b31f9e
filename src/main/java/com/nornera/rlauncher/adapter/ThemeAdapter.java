/*
 * Shows theme entries as image-and-name rows. whichScreen "themeMarket" picks one layout, and any
 * other value picks the lock-screen layout. In the market, row 0 is the default theme: its image
 * is fixed, and a tap clears saved look preferences, returns RESULT_OK with "isApplyDefaultTheme"
 * and finishes the activity. Other rows launch the entry's package, or show an InstallAppDialog if
 * that throws. setBaseUrl should be called before binding, because a null baseUrl makes each URL
 * start with "null".
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.dialog.InstallAppDialog;
import com.nornera.rlauncher.model.AdItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

    /**
     * In the market, item 0 of this list still supplies the default row's name, but its image is
     * not used.
     */
    private ArrayList<AdItem> appThems;
    private String whichScreen;
    private Activity context;
    private String baseUrl;

    public ThemeAdapter(Activity context, ArrayList<AdItem> appThems, String whichScreen) {
        this.context = context;
        this.appThems = appThems;
        this.whichScreen = whichScreen;
    }

    @Override
    public int getItemCount() {
        return appThems.size();
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder themeViewHolder, final int position) {

        // A new editor is created on every bind, and only the default-theme tap uses it.
        final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();

        // Only this branch differs: it loads "default_theme.jpg" under baseUrl. The other two
        // branches load the same request, baseUrl plus the entry's image.
        if (whichScreen.equals("themeMarket") && position == 0) {
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(baseUrl + "default_theme.jpg")
                    .placeholder(R.drawable.loading);
            request.into(themeViewHolder.image);

        } else if (whichScreen.equals("themeMarket")) {
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(baseUrl + appThems.get(position).image)
                    .placeholder(R.drawable.loading);
            request.into(themeViewHolder.image);

        } else {
            RequestBuilder<Drawable> request = Glide.with(context)
                    .load(baseUrl + appThems.get(position).image)
                    .placeholder(R.drawable.loading);
            request.into(themeViewHolder.image);

        }

        themeViewHolder.name.setText(appThems.get(position).name);
        themeViewHolder.rl_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (whichScreen.equals("themeMarket") && position == 0) {
                    // Putting null is the same as remove(), so these keys fall back to whatever
                    // default their readers use. color_pos is set to -1 rather than removed.
                    prefs.putString("taskbar_color", null);
                    prefs.putString("startmenu_color", null);
                    prefs.putInt("color_pos", -1);//set color pos

                    prefs.putString("taskbar_height", null);
                    prefs.apply();

                    Toast.makeText(context, "Default theme applied", Toast.LENGTH_LONG).show();
                    Intent intent  = new Intent();
                    intent.putExtra("isApplyDefaultTheme", true);
                    // The result must be set before finish() so that the calling activity receives
                    // RESULT_OK and the extra.
                    context.setResult(Activity.RESULT_OK, intent);
                    context.finish();
                } else {
                    try {
                        // A package with no launch intent makes the Intent copy constructor throw
                        // on null, which leads to the install dialog. A null pkg does nothing.
                        if (appThems.get(position).pkg != null) {
                            context.startActivity(new Intent(context.getPackageManager().getLaunchIntentForPackage(appThems.get(position).pkg)));
                        }
                    } catch (Exception e) {
                        new InstallAppDialog(context, appThems.get(position).pkg, R.drawable.transparent, "", false).showDialog();
                    }
                }
            }
        });

    }

    @NonNull
    @Override
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view;
        if (whichScreen.equals("themeMarket")) {
            view = inflater.inflate(R.layout.recycler_view_list_items, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.recycler_view_lock_screen_list_items, viewGroup, false);
        }

        return new ThemeViewHolder(view);
    }

    static class ThemeViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private ImageView image;
        private RelativeLayout rl_main;

        /**
         * Both layouts must define rl_main, launcher_name and launcher_icon, because one holder
         * serves both.
         */
        ThemeViewHolder(View view) {
            super(view);
            rl_main = view.findViewById(R.id.rl_main);
            name = view.findViewById(R.id.launcher_name);
            image = view.findViewById(R.id.launcher_icon);
        }

    }
}
