/*
 * Binds a list of AppInfo entries into a grid of app tiles. Each tile shows the label, an icon and
 * two badge views. The icon comes from a Picasso instance built for this adapter, with an
 * AppIconRequestHandler that is given the same list and user map. A tap on a locked entry opens a
 * PIN dialog; other taps go to MainActivity, and a counter is saved. A long press looks up the
 * entry's UserInfo by userId and shows LauncherUtils' popup for it.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.dialog.SecurityPinDialog;
import com.nornera.rlauncher.helper.AppIconRequestHandler;
import com.nornera.rlauncher.user.UserInfo;
import com.nornera.rlauncher.model.AppInfo;
import com.nornera.rlauncher.model.AppItem;
import com.nornera.rlauncher.util.LauncherUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder> {
    private Activity mContext;
    private HashMap<String, UserInfo> userManagerHashMap;
    private Picasso.Builder builder;
    private Picasso mPicasso;
    private ArrayList<AppInfo> appsList;

    public AppGridAdapter(Activity context, ArrayList<AppInfo> appsList, HashMap<String, UserInfo> userManagerHashMap) {
        this.mContext = context;
        this.appsList = appsList;
        this.userManagerHashMap = userManagerHashMap;
        // builder is an instance field, so it is null for every new adapter and this block runs
        // once per construction. The icon handler must be added before build(), because the built
        // Picasso uses the handlers known at that moment.
        if (builder == null) {
            builder = new Picasso.Builder(mContext);
            builder.addRequestHandler(new AppIconRequestHandler(mContext, this.appsList, userManagerHashMap));
            mPicasso = builder.build();
        }
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder appViewHolder, final int position) {
        appViewHolder.tv_app_name.setText(appsList.get(position).label);

        // The key given to getUri is label, userId and pkg joined with no separator. For example,
        // "Mail", 0 and "com.x" give "Mail0com.x".
        mPicasso.load(AppIconRequestHandler.getUri(appsList.get(position).label + appsList.get(position).userId + appsList.get(position).pkg)).into(appViewHolder.iv_icon);

        // Each branch sets visibility explicitly because recycled holders keep the state of a
        // previous row. INVISIBLE keeps the badge's layout space, so tiles stay aligned.
        if (appsList.get(position).isHidden){
            appViewHolder.iv_hidden_icon.setVisibility(View.VISIBLE);
        }else {
            appViewHolder.iv_hidden_icon.setVisibility(View.INVISIBLE);
        }

        if (appsList.get(position).isLocked){
            appViewHolder.iv_locked_icon.setVisibility(View.VISIBLE);
        }else {
            appViewHolder.iv_locked_icon.setVisibility(View.INVISIBLE);
        }


        appViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This snapshot of the entry is built on every tap, but only the locked branch
                // below passes it on, to the PIN dialog.
                AppItem appItem = new AppItem(appsList.get(position).userId, appsList.get(position).label, true,
                        appsList.get(position).pkg, appsList.get(position).activityInfoName,
                        appsList.get(position).isHidden, appsList.get(position).isLocked, appsList.get(position).isCurrentUser);

                // Locked entries need the PIN dialog, which receives the position and the
                // "app_pin_start_menu" tag. Otherwise MainActivity handles the position, its count
                // is incremented, and the count is written under "adCount" with apply(), which
                // saves asynchronously. The casts require mContext to be a MainActivity.
                if (appsList.get(position).isLocked) {
                    new SecurityPinDialog(mContext, appItem, position, "app_pin_start_menu").showDialog();
                } else {
                    ((MainActivity) mContext).listClickListener(position);
                    ((MainActivity) mContext).count++;
                    ((MainActivity) mContext).editor.putInt("adCount", ((MainActivity) mContext).count);
                    ((MainActivity) mContext).editor.apply();
                }
            }
        });

        appViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // appsList.get(position) throws IndexOutOfBoundsException if the position captured
                // at bind time is past the list's current end. That case is only logged.
                try {
                    UserInfo userInfo = userManagerHashMap.get(appsList.get(position).userId);

                    LauncherUtils.showPopup(mContext, appsList.get(position), position, appViewHolder.itemView, userInfo);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });

    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The grid is passed as parent with attachToRoot false, so the item gets the grid's layout
        // params and RecyclerView attaches it itself.
        View root = mContext.getLayoutInflater().inflate(R.layout.start_apps_grid_items, viewGroup, false);
        return new AppViewHolder(root);
    }

    /**
     * Caches the icon, label and both badge views, looked up once per inflated item.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_icon;
        TextView tv_app_name;
        ImageView iv_hidden_icon;
        ImageView iv_locked_icon;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_app_name = itemView.findViewById(R.id.tv_app_name);
            iv_hidden_icon = itemView.findViewById(R.id.iv_hidden_icon);
            iv_locked_icon = itemView.findViewById(R.id.iv_locked_icon);
        }
    }
}
