package com.mirotor.helper;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        // Integer division of screen width by column width, e.g. 1080 / 300 = 3 spans. columnWidth
        // must be positive and no wider than the screen.
        setSpanCount(context.getResources().getDisplayMetrics().widthPixels / columnWidth);
    }
}
