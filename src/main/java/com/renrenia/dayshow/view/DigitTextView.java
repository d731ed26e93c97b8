/*
 * Draws an integer counter centred in white, optionally followed by a "%" sign, and steps it by
 * one per frame toward the value given to setPercent. The text size in sp and the gravity mode
 * come from the DigitTextView styleable attributes at indexes 0 and 1.
 */
package com.renrenia.dayshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.util.DensityUtil;

public class DigitTextView extends TextView {
    private Paint textPaint;
    private int textSize = 17;
    private int gravity;
    private int percent;
    private int realPercent;
    /**
     * A gravity value equal to this constant turns on the trailing "%" sign.
     */
    private final int PERCENT = 1;

    public DigitTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public DigitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DigitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DigitTextView, defStyle, 0);

        // Attribute 0 is read as a plain integer in sp, defaulting to 17, and converted to pixels.
        textSize = DensityUtil.sp2px(getContext(), a.getInt(0, textSize));
        gravity = a.getInt(1, 0);
        a.recycle();

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any ordinary TextView text is drawn first, underneath the custom counter.
        super.onDraw(canvas);

        String testString = String.valueOf(realPercent);
        // The size is reset on every draw because the "%" branch enlarges the same paint.
        textPaint.setTextSize(textSize);

        int pointX = getMeasuredWidth() / 2;//控件中点水平位置

        Rect bounds = new Rect();
        textPaint.getTextBounds(testString, 0, testString.length(), bounds);

        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        float textWidth = textPaint.measureText(testString);
        // Centres the font box vertically; for example, with a height of 100, top -40 and bottom
        // 10, the result is (100 - 10 - 40) / 2 + 40 = 65, so the box spans 25 to 75.
        int pointY = (this.getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;


        // With left alignment, starting half the text width left of centre puts the number's
        // middle at the view's middle.
        canvas.drawText(testString, pointX - (textWidth / 2), pointY, textPaint);
        if (gravity == PERCENT) {
            textPaint.setTextSize(DensityUtil.sp2px(getContext(), 20));
            // The "%" sign is drawn at 20 sp, starting at the number's right edge on the same
            // baseline.
            canvas.drawText("%", pointX + (textWidth / 2), pointY, textPaint);
        }

        // Each frame moves the counter one step toward percent, so going from 0 to 85 takes 85
        // frames.
        if (realPercent < percent) {
            realPercent++;
            invalidate();
        }
        if (realPercent > percent) {
            realPercent--;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        postInvalidate();
    }

    public int getPercent() {
        return percent;
    }
}
