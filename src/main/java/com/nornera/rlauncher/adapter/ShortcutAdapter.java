/*
 * Lists an app's shortcuts inside a popup. Each row shows an icon resolved by
 * LauncherUtils.getShortcutIcon and placed by Glide, next to the shortcut's short label. A tap
 * dismisses the popup and starts the shortcut through LauncherApps.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.util.LauncherUtils;
import com.bumptech.glide.Glide;

import java.util.List;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {

    private Activity context;
    private LauncherApps launcherApps;
    private List<ShortcutInfo> shortcutInfos;
    private PopupWindow shortcutPopup;

    public ShortcutAdapter(Activity context, List<ShortcutInfo> shortcutInfos, PopupWindow shortcutPopup) {
        this.context = context;
        this.shortcutInfos = shortcutInfos;
        this.shortcutPopup = shortcutPopup;
        // LauncherApps is the system service used both to resolve icons and to start shortcuts. It
        // is fetched once here and shared by every row.
        launcherApps = (LauncherApps)context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    @Override
    public int getItemCount() {
        return shortcutInfos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        // The icon is resolved directly during binding. Glide only places the ready drawable and
        // shows the loading placeholder meanwhile.
        Drawable drawable =LauncherUtils.getShortcutIcon(context, launcherApps, shortcutInfos.get(position));
        Glide.with(context)
                .load(drawable)
                .placeholder(R.drawable.loading)
                .into(holder.ivIcon);
        holder.tvLabel.setText(shortcutInfos.get(position).getShortLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the shortcut is started. The position used is the
                // one captured at bind time.
                shortcutPopup.dismiss();
                LauncherUtils.startShortcut(launcherApps, shortcutInfos.get(position));
            }
        });
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = context.getLayoutInflater().inflate(R.layout.item_shortcut, viewGroup, false);
        return new ShortcutViewHolder(view);
    }

    static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvLabel;

        ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
