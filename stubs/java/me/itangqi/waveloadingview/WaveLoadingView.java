// Stand-in for WaveLoadingView: a plain circle filled from the bottom to the progress, with a border and a centre title.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {
    /**
     * Only CIRCLE exists in this stub; the library also has triangle, square and rectangle shapes.
     */
    public enum ShapeType {
        CIRCLE
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ShapeType mShapeType = ShapeType.CIRCLE;
    private String mCenterTitle;
    private int mCenterTitleColor = Color.BLACK;
    private float mCenterTitleSize = 18f;
    private int mBorderColor = Color.parseColor("#212121");
    private float mBorderWidth;
    private int mWaveColor = Color.parseColor("#212121");
    private int mProgressValue = 50;
    private int mAmplitudeRatio = 50;

    public WaveLoadingView(Context context) {
        super(context);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeType(ShapeType shapeType) {
        mShapeType = shapeType;
        invalidate();
    }

    public void setCenterTitle(String title) {
        mCenterTitle = title;
        invalidate();
    }

    public void setCenterTitleColor(int color) {
        mCenterTitleColor = color;
        invalidate();
    }

    public void setCenterTitleSize(float sizeSp) {
        mCenterTitleSize = sizeSp;
        invalidate();
    }

    public void setBorderColor(int color) {
        mBorderColor = color;
        invalidate();
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        invalidate();
    }

    public void setWaveColor(int color) {
        mWaveColor = color;
        invalidate();
    }

    public void setProgressValue(int progress) {
        mProgressValue = progress;
        invalidate();
    }

    /**
     * Stored but never read or redrawn in this stub; the library uses it for the height of its
     * animated wave.
     */
    public void setAmplitudeRatio(int ratio) {
        mAmplitudeRatio = ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - mBorderWidth / 2f;
        canvas.save();
        // The fill ends in a straight, still edge at the progress height, unlike the library's
        // moving wave; for example, progress 50 on a circle of radius 100 clips at the centre, cy
        // + 100 − 200 × 0.5 = cy.
        canvas.clipRect(0, cy + radius - 2 * radius * mProgressValue / 100f, getWidth(), getHeight());
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mWaveColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        canvas.restore();
        if (mBorderWidth > 0) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mBorderWidth);
            mPaint.setColor(mBorderColor);
            canvas.drawCircle(cx, cy, radius, mPaint);
        }
        if (mCenterTitle != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mCenterTitleColor);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mCenterTitleSize, getResources().getDisplayMetrics()));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mCenterTitle, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2f, mPaint);
        }
    }
}
