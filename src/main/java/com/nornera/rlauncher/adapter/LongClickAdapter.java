/*
 * Fills the long-press popup with app actions. Labels come from a string array, and the icon at
 * the same index comes from a typed array. For hidden or locked apps, the labels at indexes 2 and
 * 3 are swapped for the unhide and unlock texts. A tap dismisses the popup and passes the option
 * index and the app's grid position to MainActivity.listLongClickShowPopup.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.activity.MainActivity;
import com.nornera.rlauncher.model.AppInfo;
import com.bumptech.glide.Glide;

public class LongClickAdapter extends RecyclerView.Adapter<LongClickAdapter.LongClickViewHolder> {

    private Activity context;
    private String[] long_click_app_options;
    private TypedArray long_click_app_imgs;
    private AppInfo appDetail;
    private PopupWindow shortcutPopup;
    private int app_position;

    /**
     * app_position is the app's position in the grid, not the row position in this menu. Both are
     * forwarded on click.
     */
    public LongClickAdapter(Activity context, AppInfo appDetail, int app_position, PopupWindow shortcutPopup) {
        this.context = context;
        this.appDetail = appDetail;
        this.app_position = app_position;
        this.shortcutPopup = shortcutPopup;
        long_click_app_options = this.context.getResources().getStringArray(R.array.long_click_app_options);
        long_click_app_imgs = this.context.getResources().obtainTypedArray(R.array.long_click_app_imgs);

        // Indexes 2 and 3 require the options array to have at least four entries. Only the labels
        // change, so the icons at those indexes stay the same.
        if (this.appDetail.isHidden) {
            long_click_app_options[2] = context.getString(R.string.unhide_app);
        }
        if (this.appDetail.isLocked) {
            long_click_app_options[3] = context.getString(R.string.unlock_app);
        }
    }

    @Override
    public int getItemCount() {
        return long_click_app_options.length;
    }

    @Override
    public void onBindViewHolder(@NonNull LongClickViewHolder holder, int position) {
        holder.tvLabel.setText(long_click_app_options[position]);
        // getDrawable(position) requires the image array to have at least as many entries as the
        // label array, because the item count comes from the labels.
        Drawable drawable = long_click_app_imgs.getDrawable(position);
        Glide.with(context)
                .load(drawable)
                .placeholder(R.drawable.loading)
                .into(holder.ivIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the call, and the cast requires the context to be
                // a MainActivity.
                shortcutPopup.dismiss();
                ((MainActivity) context).listLongClickShowPopup(appDetail, position, app_position);
            }
        });

    }

    @NonNull
    @Override
    public LongClickViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = context.getLayoutInflater().inflate(R.layout.item_app_long_click, viewGroup, false);
        return new LongClickViewHolder(view);
    }

    static class LongClickViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivIcon;
        private TextView tvLabel;

        LongClickViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            tvLabel = itemView.findViewById(R.id.tvLabel);
        }
    }
}
