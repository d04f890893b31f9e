/*
 * Feeds an auto image slider from a HeaderSection. The page count is the size of the header list,
 * or 0 when no section was given. Each page loads baseUrl plus the entry's image with Glide.
 * Tapping a page launches the entry's package, or shows an InstallAppDialog for it if the launch
 * throws.
 */
package com.nornera.rlauncher.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornera.r.launcher.R;
import com.nornera.rlauncher.dialog.InstallAppDialog;
import com.nornera.rlauncher.model.config.HeaderSection;
import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

public class HeaderSliderAdapter extends SliderViewAdapter<HeaderSliderAdapter.SliderViewHolder> {

    private Activity context;
    private HeaderSection headerObj;

    public HeaderSliderAdapter(Activity context, HeaderSection header) {
        this.context = context;
        this.headerObj = header;
    }

    @Override
    public int getCount() {
        if (headerObj != null) {
            return headerObj.getHeader().size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, final int position) {
        // The URL is plain string concatenation, so baseUrl must end with any separator it needs.
        // For example, "x/" and "a.png" give "x/a.png".
        Glide.with(context)
                .load(headerObj.getBaseUrl() + headerObj.getHeader().get(position).image)
                .into(viewHolder.imageViewBackground);

        viewHolder.imageViewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher activity. The Intent copy constructor then throws on null, and the
                // catch shows the install dialog. A null pkg does nothing at all.
                try {
                    if (headerObj.getHeader().get(position).pkg != null) {
                        context.startActivity(new Intent(context.getPackageManager().getLaunchIntentForPackage(headerObj.getHeader().get(position).pkg)));
                    }
                } catch (Exception e) {
                    new InstallAppDialog(context, headerObj.getHeader().get(position).pkg, R.drawable.transparent, "", false).showDialog();
                }
            }
        });
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        // Inflated with a null parent, so the item root's own layout params are not applied.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderViewHolder(inflate);
    }

    static class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        ImageView imageViewBackground;
        public SliderViewHolder(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
        }
    }
}
