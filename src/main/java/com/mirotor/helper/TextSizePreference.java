/*
 * A SeekBarPreference with no behaviour of its own; both constructors pass their arguments
 * straight to the superclass.
 */
package com.mirotor.helper;

import android.content.Context;
import android.util.AttributeSet;

public class TextSizePreference extends SeekBarPreference {

    public TextSizePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextSizePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
