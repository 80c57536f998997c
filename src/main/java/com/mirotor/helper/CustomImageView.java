/*
 * Image view that reports its size to one registered listener: right away on registration if the
 * view is already laid out, and again on every later size change, so a caller gets the size
 * whether it registers before or after layout.
 */
package com.mirotor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

@SuppressWarnings({"WeakerAccess", "unused"})
public class CustomImageView extends AppCompatImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes with a zero width or height are never reported.
        if (w != 0 && h != 0 && onImageViewSizeChanged != null) {
            onImageViewSizeChanged.onImageViewSizeChanged(this, w, h);
        }
    }

    public void setOnImageViewSizeChanged(OnImageViewSizeChanged listener) {
        onImageViewSizeChanged = listener;
        if (getWidth() != 0 && getHeight() != 0) {
            listener.onImageViewSizeChanged(this, getWidth(), getHeight());
        }
    }

    // Holds at most one listener; registering a new one replaces the old.
    private OnImageViewSizeChanged onImageViewSizeChanged;

    public interface OnImageViewSizeChanged {
        void onImageViewSizeChanged(ImageView view, int newWidth, int newHeight);
    }
}
