/*
 * Adds an optional Drawable to a breadcrumb entry for showing it in a menu; the drawable is not
 * among the fields CrumbItem writes to a Parcel, so it exists only on this in-memory object.
 */
package com.mirotor.helper;

import android.graphics.drawable.Drawable;

public class CrumbMenuItem extends CrumbItem {
    private Drawable drawable;

    public CrumbMenuItem(String name, String uuid, ItemType itemType, int color) {
        // The option limit starts at 0 and the drawable stays null.
        this(name, uuid, itemType, color, 0);
    }

    public CrumbMenuItem(String name, String uuid, ItemType itemType, int color, int optionLimit) {
        super(name, uuid, itemType, color, optionLimit);
    }

    public CrumbMenuItem(String name, String uuid, ItemType itemType, int color, int optionLimit, Drawable drawable) {
        this(name, uuid, itemType, color, optionLimit);
        this.drawable = drawable;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
