// Stand-in for MPAndroidChart 2.x's LineChart: a plain view drawing each data set as a (cubic) filled line.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.LineDataProvider;

import java.util.List;

public class LineChart extends View implements LineDataProvider {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private LineData mData;
    /**
     * The description is stored but never drawn, unlike MPAndroidChart, which draws it in a corner
     * of the chart.
     */
    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    /**
     * These flags are only stored: the stub handles no touch, drag or zoom and draws no grid
     * background, which MPAndroidChart's chart does.
     */
    private boolean mTouchEnabled = true, mDragEnabled = true, mScaleEnabled = true, mPinchZoom, mDrawGridBackground = true;
    private float mPhase = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setData(LineData data) {
        mData = data;
        invalidate();
    }

    public void clear() {
        mData = null;
        invalidate();
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    /**
     * One animator over the longer duration drives a single phase that scales every value up from
     * the bottom; MPAndroidChart keeps separate X and Y phases, so its X animation also reveals
     * points from left to right.
     */
    public void animateXY(int durationX, int durationY) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationX, durationY));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        float left = mOffsetLeft, top = mOffsetTop;
        float width = getWidth() - mOffsetLeft - mOffsetRight, height = getHeight() - mOffsetTop - mOffsetBottom;
        float max = Float.isNaN(mAxisLeft.getAxisMaxValue()) ? mData.getYMax() : mAxisLeft.getAxisMaxValue();
        float xStep = width / Math.max(1, mData.getXValCount() - 1);
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            mPath.reset();
            float intensity = set.isDrawCubicEnabled() ? set.getCubicIntensity() : 0f;
            for (int i = 0; i < entries.size(); i++) {
                float x = left + entries.get(i).getXIndex() * xStep;
                float y = top + height - entries.get(i).getVal() * mPhase / max * height;
                if (i == 0) {
                    mPath.moveTo(x, y);
                    continue;
                }
                // control points as MPAndroidChart's cubic lines: neighbours' slope times the intensity
                Entry prevPrev = entries.get(Math.max(i - 2, 0)), prev = entries.get(i - 1);
                Entry cur = entries.get(i), next = entries.get(Math.min(i + 1, entries.size() - 1));
                float prevDx = (cur.getXIndex() - prevPrev.getXIndex()) * xStep * intensity;
                float prevDy = (cur.getVal() - prevPrev.getVal()) * mPhase / max * height * intensity;
                float curDx = (next.getXIndex() - prev.getXIndex()) * xStep * intensity;
                float curDy = (next.getVal() - prev.getVal()) * mPhase / max * height * intensity;
                float prevX = left + prev.getXIndex() * xStep;
                float prevY = top + height - prev.getVal() * mPhase / max * height;
                mPath.cubicTo(prevX + prevDx, prevY - prevDy, x - curDx, y + curDy, x, y);
            }
            if (set.isDrawFilledEnabled()) {
                float fillValue = set.getFillFormatter() == null ? 0f : set.getFillFormatter().getFillLinePosition(set, this);
                float fillY = top + height - fillValue * mPhase / max * height;
                Path fill = new Path(mPath);
                fill.lineTo(left + entries.get(entries.size() - 1).getXIndex() * xStep, fillY);
                fill.lineTo(left + entries.get(0).getXIndex() * xStep, fillY);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(Math.min(255, set.getFillAlpha()));
                canvas.drawPath(fill, mPaint);
            }
            if (set.getLineWidth() > 0f) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(set.getColor());
                mPaint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(mPath, mPaint);
            }
        }
        // Only left-axis value labels, spread evenly from 0 to max, are drawn; no axis lines, grid
        // lines, x labels, right axis or legend appear, all of which MPAndroidChart draws by
        // default.
        if (mAxisLeft.isEnabled() && mAxisLeft.getLabelCount() > 1) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mAxisLeft.getTextColor());
            mPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            mPaint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i < mAxisLeft.getLabelCount(); i++) {
                float value = max * i / (mAxisLeft.getLabelCount() - 1);
                float y = top + height - value / max * height + mPaint.getTextSize() / 2f;
                canvas.drawText(String.valueOf((int) value), left - dp(2), Math.max(mPaint.getTextSize(), y), mPaint);
            }
        }
    }
}
