/*
 * Gives every RecyclerView item the same offset on all four sides, taken either as raw pixels or
 * from a dimension resource.
 */
package com.nornera.rlauncher.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public UniformSpacingDecoration(int itemOffset) {
        mItemOffset = itemOffset;
    }

    public UniformSpacingDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // This replaces whatever the superclass set, and adjacent items each add their own offset,
        // so an 8px offset leaves 16px between neighbours.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
