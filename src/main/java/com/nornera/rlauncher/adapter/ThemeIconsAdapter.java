/*
 * Fills a grid with ImageViews that show the applied theme's icons. Each ThemeResource carries
 * only a resource id that belongs to the theme package. On every bind the package name is read
 * again from LauncherPrefs and WidgetHelper loads the drawable from that package, so switching
 * themes shows up on the next bind.
 */
package com.nornera.rlauncher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.d.helper.WidgetHelper;
import com.nornera.rlauncher.model.ThemeResource;
import com.nornera.rlauncher.util.LauncherPrefs;
import com.nornera.rlauncher.util.LauncherUtils;

import java.util.ArrayList;

/**
 * Grid of the applied theme's icons for IconChangeDialog. The resource ids belong to the theme
 * package, so each drawable is loaded from that package's resources.
 */
public class ThemeIconsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ThemeResource> items;

    public ThemeIconsAdapter(Context context, ArrayList<ThemeResource> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // A convertView is reused only when it is already an ImageView; anything else is ignored
        // and a new view is built.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            // New cells are a fixed 60dp square, converted to pixels for the screen's density, and
            // FIT_CENTER keeps theme icons of any size inside that square.
            int size = (int) LauncherUtils.convertDpToPixel(60f, context);
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // The resource id only means something in the theme package, so it must be resolved there
        // and not in this app's resources.
        imageView.setImageDrawable(WidgetHelper.getDrawableFromPackage(context, LauncherPrefs.getPkgName(context), items.get(position).resId));
        return imageView;
    }
}
