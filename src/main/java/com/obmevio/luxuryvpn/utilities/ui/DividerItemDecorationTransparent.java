/*
 * The spacing comes from item offsets alone and nothing is drawn, so whatever lies behind the list
 * shows through the gap.
 */
package com.obmevio.luxuryvpn.utilities.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a transparent gap of 8dp below each row but the last.
 */
public class DividerItemDecorationTransparent extends RecyclerView.ItemDecoration {
    private final int gap;

    public DividerItemDecorationTransparent(Resources resources) {
        // Rounded to whole pixels once; at a density of 2.625 this gives 21 px.
        gap = Math.round(8 * resources.getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
            outRect.bottom = gap;
        }
    }
}
