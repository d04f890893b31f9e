/*
 * Shows AppInfo entries as recycled list rows, each bound through a ViewHolder kept in the row's
 * tag. Icons come from a Picasso instance private to this adapter, whose AppIconRequestHandler is
 * given the same apps list and user map, and each row asks for a URI keyed on the app's label,
 * userId and package. The selection toggle writes isSelected straight onto the AppInfo objects in
 * the list the caller passed in, so the caller reads the choices from its own list.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.helper.AppIconRequestHandler;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.user.UserInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the app picker: icon, label and a lock mark. In multi-select mode each row has a check
 * box and a tap toggles the app's isSelected; the row then consumes the tap, so the list's item
 * click does not fire. In single mode rows leave taps to the list.
 */
public class AppsListAdapter extends BaseAdapter {
    private Activity mContext;
    private ArrayList<AppInfo> apps;
    private boolean multiSelect;
    private Picasso mPicasso;

    /**
     * The adapter keeps the caller's list reference rather than a copy, so the rows and the icon
     * handler both see later changes to that list.
     */
    public AppsListAdapter(Activity context, ArrayList<AppInfo> apps, boolean multiSelect, HashMap<String, UserInfo> userManagerHashMap) {
        this.mContext = context;
        this.apps = apps;
        this.multiSelect = multiSelect;
        mPicasso = new Picasso.Builder(context)
                .addRequestHandler(new AppIconRequestHandler(context, apps, userManagerHashMap))
                .build();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id does not follow an app if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The check box and click listener are set up only when a row is inflated, and recycled
        // rows keep them; this works because multiSelect is fixed for the adapter's lifetime.
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.apps_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            if (multiSelect) {
                holder.cb_select.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The holder's app is the one bound last, since rows are recycled.
                        holder.app.isSelected = !holder.app.isSelected;
                        holder.cb_select.setChecked(holder.app.isSelected);
                    }
                });
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo app = apps.get(position);
        // Storing the app in the holder on every bind lets the shared listener toggle the app the
        // row shows now, not the one it was inflated for.
        holder.app = app;
        holder.tv_label.setText(app.label);
        // Checked state is reset from the model on every bind, or a recycled row would still show
        // the previous app's tick.
        holder.cb_select.setChecked(app.isSelected);
        holder.iv_locked.setVisibility(app.isLocked ? View.VISIBLE : View.GONE);
        // Picasso cancels any earlier request aimed at this ImageView, so a fast-scrolled row does
        // not end up with a stale icon.
        mPicasso.load(AppIconRequestHandler.getUri(app.label + app.userId + app.pkg)).into(holder.iv_icon);
        return convertView;
    }

    /**
     * Looks the child views up once per inflated row, so later binds skip the findViewById calls.
     */
    private static class ViewHolder {
        AppInfo app;
        ImageView iv_icon;
        TextView tv_label;
        ImageView iv_locked;
        CheckBox cb_select;

        ViewHolder(View row) {
            iv_icon = row.findViewById(R.id.iv_app_icon);
            tv_label = row.findViewById(R.id.tv_app_label);
            iv_locked = row.findViewById(R.id.iv_app_locked);
            cb_select = row.findViewById(R.id.cb_select);
        }
    }
}
