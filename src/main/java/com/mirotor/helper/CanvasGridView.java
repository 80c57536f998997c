/*
 * Draws a grid over a white background to help shape objects: thin gray lines every 10 pixels and
 * black lines every fifth step, which is 50 pixels. onSizeChanged sets the spacing and requests a
 * redraw, and onDraw covers the whole view width and height.
 */
package com.mirotor.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draw a quick grid to help modify shapes of an object
 */
public class CanvasGridView extends View {

    /**
     * Spacing between grid lines in pixels, set to 10 by calculateDimensions.
     */
    private int size;

    /**
     * A new Paint draws in black by default, so only the gray paint needs a color.
     */
    private final Paint paintBlack = new Paint();
    private final Paint paintGray = new Paint();

    public CanvasGridView(Context context) {
        this(context, null);
    }

    public CanvasGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintBlack.setStyle(Paint.Style.FILL_AND_STROKE);
        paintGray.setStyle(Paint.Style.FILL_AND_STROKE);
        paintGray.setColor(Color.GRAY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculateDimensions();
    }

    private void calculateDimensions() {
        size = 10;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);

        int width = getWidth();
        int height = getHeight();
        // One extra line so the far edge is covered, e.g. width 105 gives 105/10 + 1 = 11 lines at
        // x = 0 to 100.
        int wColumn = (width / size) + 1;
        int wRow = (height / size) + 1;

        //vertical lines
        for(int i = 0; i < wColumn; i++){
            // Multiples of 5 are skipped here because the black passes draw those lines.
            if(i%5 != 0) {
                canvas.drawLine(i * size, 0, i * size, height, paintGray);
            }
        }

        //horizontal lines
        for(int i = 0; i < wRow; i++){
            if(i%5 != 0) {
                canvas.drawLine(0, i * size, width, i * size, paintGray);
            }
        }

        //vertical lines
        for(int i = 0; i < wColumn/5 + 1; i++){
            // With 11 columns, 11/5 + 1 = 3 black lines, at x = 0, 50 and 100.
            canvas.drawLine(5 * i * size, 0, 5 * i * size, height, paintBlack);
        }

        //horizontal lines
        for(int i = 0; i < wRow/5 + 1; i++){
            canvas.drawLine(0, 5 * i * size, width, 5 * i * size, paintBlack);
        }

    }
}
