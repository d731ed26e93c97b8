/*
 * Callback that draws the scale item at an index onto a canvas.
 */
package com.renrenia.dayshow.view;

import android.graphics.Canvas;

public interface OnScaleDrawListener {
    boolean onDrawScale(Canvas canvas, int width, int height, int index);

}
