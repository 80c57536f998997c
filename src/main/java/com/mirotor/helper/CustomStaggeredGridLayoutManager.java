/*
 * Staggered grid whose span count is the screen width divided by the column width, rounded down;
 * for example 1080 px over 300 px gives 3 spans.
 */
package com.mirotor.helper;

import android.content.Context;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class CustomStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public CustomStaggeredGridLayoutManager(Context context, int columnWidth, int orientation) {
        super(1, orientation);
        setSpanCount(context.getResources().getDisplayMetrics().widthPixels / columnWidth);
    }
}
