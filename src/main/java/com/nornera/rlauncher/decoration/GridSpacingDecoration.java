/*
 * Adds spacing around RecyclerView grid cells, with the size read from a dimension resource. Items
 * in the first row get a top offset and every item gets a bottom offset. Each item also gets half
 * the offset on one side: the right for positions that are a multiple of count, and the left for
 * all others.
 */
package com.nornera.rlauncher.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;
    private int count;

    private GridSpacingDecoration(int itemOffset, int countNumber) {
        mItemOffset = itemOffset;
        count = countNumber;
    }

    public GridSpacingDecoration(@NonNull Context context, @DimenRes int itemOffsetId, int countNumber) {
        this(context.getResources().getDimensionPixelSize(itemOffsetId), countNumber);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        // The parent must use a GridLayoutManager, or this cast throws a ClassCastException.
        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        if (layoutManager != null && position < layoutManager.getSpanCount()) {
            outRect.top = mItemOffset;
        }

        // With count 2 and offset 20, position 0 gets right 10 and position 1 gets left 10; count
        // must be nonzero or the modulo throws.
        if (position % count == 0) {
            outRect.right = mItemOffset / 2;
        } else {
            outRect.left = mItemOffset / 2;
        }
        outRect.bottom = mItemOffset;
    }
}
