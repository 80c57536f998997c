/*
 * Text view that loads a typeface from the app's assets, naming the file through the first
 * attribute of its CustomTextView styleable in XML. Only the constructors that take an
 * AttributeSet apply it; if loading throws, the error is logged and the default typeface is kept.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

import com.mirotor.R;

@SuppressWarnings("unused")
public class CustomTextView extends AppCompatTextView {
    private static final String TAG = "TextView";

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // Index 0 is the first attribute declared in the CustomTextView styleable; the TypedArray
        // is recycled only after this read.
        setCustomFont(context, a.getString(0));
        a.recycle();
    }

    private void setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), asset);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return;
        }
        setTypeface(tf);
    }
}
