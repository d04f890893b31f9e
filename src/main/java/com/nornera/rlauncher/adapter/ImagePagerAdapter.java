/*
 * Pages through a list of image path strings. Each page is an inflated layout whose
 * SubsamplingScaleImageView loads ImageSource.uri(path). The page's key object is the view itself.
 * That is why isViewFromObject compares by identity and destroyItem can remove the object
 * directly.
 */
package com.nornera.rlauncher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.nornera.r.launcher.R;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<String> image_paths;

    public ImagePagerAdapter(Context context, ArrayList<String> image_paths) {
        this.context = context;
        this.image_paths = image_paths;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pages are the inflated roots returned by instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return image_paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because PagerAdapter expects instantiateItem to add the page to
        // the container itself, as done below.
        View view = inflater.inflate(R.layout.viewpager_item, container, false);

        SubsamplingScaleImageView iv_image = view.findViewById(R.id.iv_image);
        // The stored string is passed as-is to ImageSource.uri, so each entry must be a form that
        // the library accepts as a URI.
        iv_image.setImage(ImageSource.uri(image_paths.get(position)));

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        return v == o;
    }
}
