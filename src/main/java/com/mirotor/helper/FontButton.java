/*
 * Button that loads a typeface from the app's assets, taking the asset path from the first
 * attribute of its FontButton styleable in XML. Any exception while loading is logged, and the
 * button keeps its default typeface.
 */
package com.mirotor.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

import com.mirotor.R;

public class FontButton extends AppCompatButton
{
    private static final String TAG = "Button";

    /**
     * Built from code without attributes, so no custom font is applied.
     */
    public FontButton(Context context)
    {
        super(context);
    }

    public FontButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public FontButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attributeSet)
    {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FontButton);
        // Index 0 is the first attribute in R.styleable.FontButton; the result is null when the
        // layout does not set it.
        String customFont = typedArray.getString(0);
        setCustomFont(context, customFont);
        typedArray.recycle();
    }

    private void setCustomFont(Context context, String asset)
    {
        Typeface font;
        try
        {
            font = Typeface.createFromAsset(context.getAssets(), asset);
        }
        catch (Exception e)
        {
            // Returning here leaves the typeface the button already had.
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return;
        }

        setTypeface(font);
    }
}
