/*
 * Returns the width in pixels of the default display, read through the context's WindowManager.
 */
package com.mirotor.helper;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class DisplaySizeHelper
{
    public static int getDisplayWidth (Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }
}
