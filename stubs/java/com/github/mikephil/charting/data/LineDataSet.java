// Stand-in for MPAndroidChart 2.x's line data set and its drawing options.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.FillFormatter;

import java.util.List;

public class LineDataSet {
    private final List<Entry> mYVals;
    private final String mLabel;
    private boolean mDrawCubic;
    private float mCubicIntensity = 0.2f;
    private boolean mDrawFilled;
    private boolean mDrawCircles = true;
    private float mLineWidth = 1f;
    private int mColor = Color.rgb(140, 234, 255);
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private boolean mDrawHorizontalHighlight = true;
    /**
     * Null until set in this stub; MPAndroidChart starts with a default formatter and uses it
     * again when null is set.
     */
    private FillFormatter mFillFormatter;

    public LineDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    public void setDrawCubic(boolean drawCubic) {
        mDrawCubic = drawCubic;
    }

    public boolean isDrawCubicEnabled() {
        return mDrawCubic;
    }

    public void setCubicIntensity(float intensity) {
        mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity));
    }

    public float getCubicIntensity() {
        return mCubicIntensity;
    }

    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setDrawCircles(boolean draw) {
        mDrawCircles = draw;
    }

    /**
     * Kept as given in this stub; MPAndroidChart clamps it to 0.2–10 and converts dp to pixels.
     */
    public void setLineWidth(float widthDp) {
        mLineWidth = widthDp;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public int getColor() {
        return mColor;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
        mDrawHorizontalHighlight = enabled;
    }

    public void setFillFormatter(FillFormatter formatter) {
        mFillFormatter = formatter;
    }

    public FillFormatter getFillFormatter() {
        return mFillFormatter;
    }
}
