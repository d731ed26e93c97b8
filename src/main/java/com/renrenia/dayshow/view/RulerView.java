/*
 * The scroll offset is the position. Tick i is drawn at centre + i * space, so scrollX = i * space
 * puts tick i under the centre mark. Every movement passes through scrollTo, which clamps the
 * offset, derives index and notifies the listener when it changes. scrollRunnable steps the
 * Scroller each animation frame for flings and smoothScrollTo. Once the Scroller finishes with no
 * finger down, the runnable snaps to the nearest tick. onTouchEvent drags on move and flings on
 * release.
 */
package com.renrenia.dayshow.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.renrenia.dayshow.R;
import com.renrenia.dayshow.util.DensityUtil;

import java.util.List;

/**
 * Horizontal ruler from minValue to maxValue (layout attributes), one tick per unit and a longer,
 * labelled tick every 10. Dragging or flinging moves it; it settles on the tick under the centre mark.
 */
public class RulerView extends View {

    public interface OnScaleListener {
        void onScaleChanged(int scale);
    }

    /**
     * From layout attributes, defaulting to 0 and 100. Value = minValue + tick offset.
     */
    private int minValue, maxValue;
    /**
     * Pixels between adjacent ticks, 10 dp.
     */
    private int space;
    /**
     * Starts at -1 so the first scrollTo always differs and reports its value, for example
     * scrollTo(0) reports minValue.
     */
    private int index = -1;
    private boolean drawOnlyText;
    /**
     * Labels for the major ticks in order, used only when drawOnlyText is set.
     */
    private List<String> texts;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Scroller scroller;
    private VelocityTracker tracker;
    private float lastX;
    private OnScaleListener listener;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // While the Scroller runs, each frame moves to its current position and reposts.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                ViewCompat.postOnAnimation(RulerView.this, this);
            } else if (tracker == null && getScrollX() != index * space) {
                scroller.startScroll(getScrollX(), 0, index * space - getScrollX(), 0);
                ViewCompat.postOnAnimation(RulerView.this, this);
            }
        }
    };

    public RulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        minValue = a.getInt(R.styleable.RulerView_minValue, 0);
        maxValue = a.getInt(R.styleable.RulerView_maxValue, 100);
        paint.setColor(a.getColor(R.styleable.RulerView_scaleColor, ContextCompat.getColor(context, R.color.title_blue)));
        markPaint.setColor(a.getColor(R.styleable.RulerView_markColor, ContextCompat.getColor(context, R.color.yellow_oil)));
        a.recycle();
        // At density 3 this gives 30 px per unit.
        space = DensityUtil.dip2px(context, 10);
        paint.setStrokeWidth(DensityUtil.dip2px(context, 1));
        paint.setTextSize(DensityUtil.sp2px(context, 12));
        paint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStrokeWidth(DensityUtil.dip2px(context, 3));
        scroller = new Scroller(context);
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.listener = listener;
    }

    public void setDrawOnlyText(boolean drawOnlyText, List<String> texts) {
        this.drawOnlyText = drawOnlyText;
        this.texts = texts;
        invalidate();
    }

    public void smoothScrollTo(int index) {
        // The argument is a tick offset, not a value: the ruler lands on minValue + index. It is
        // not clamped here, because scrollTo clamps each frame.
        scroller.startScroll(getScrollX(), 0, index * space - getScrollX(), 0);
        startScrolling();
    }

    private void startScrolling() {
        // Removing first keeps two copies of the runnable from stepping the Scroller in the same
        // frame.
        removeCallbacks(scrollRunnable);
        ViewCompat.postOnAnimation(this, scrollRunnable);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps to 0..(maxValue - minValue) * space, for example 0..3000 px for 0 to 100 at 30
        // px. View.scrollBy also lands here.
        x = Math.max(0, Math.min(x, (maxValue - minValue) * space));
        super.scrollTo(x, y);
        // Rounds to the nearest tick. For example, x = 44 with space 30 gives index 1.
        int i = Math.round((float) x / space);
        if (i != index) {
            index = i;
            if (listener != null) {
                listener.onScaleChanged(minValue + i);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            // Created on a gesture's first event. Staying non-null until release is what stops the
            // runnable from snapping mid-gesture.
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any fling or snap in progress so the finger takes over at the current
                // position.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                // Stops a parent from taking horizontal drags away from the ruler.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left increases scrollX, bringing higher values under the mark.
                scrollBy((int) (lastX - event.getX()), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Measures velocity in pixels per second.
                tracker.computeCurrentVelocity(1000);
                // Velocity is negated because content moves opposite to the offset, and the fling
                // is bounded to the same range as scrollTo. With zero velocity the fling ends at
                // once and the runnable goes straight to the snap.
                scroller.fling(getScrollX(), 0, (int) -tracker.getXVelocity(), 0, 0, (maxValue - minValue) * space, 0, 0);
                tracker.recycle();
                // Clearing the tracker marks the gesture as over, which lets the runnable snap.
                tracker = null;
                startScrolling();
                break;
        }
        // Consuming every event keeps the MOVE, UP and CANCEL events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        // At scrollX 0, tick 0 sits at the horizontal centre. The canvas is already shifted by
        // scrollX.
        int centre = getWidth() / 2;
        int label = 0;
        for (int i = 0; i <= maxValue - minValue; i++) {
            float x = centre + i * space;
            // Major ticks fall on values divisible by 10, so with minValue 5 they are at i = 5,
            // 15, and so on.
            boolean major = (minValue + i) % 10 == 0;
            // Major ticks are half the height and minor ticks a quarter.
            canvas.drawLine(x, 0, x, major ? height / 2 : height / 4, paint);
            if (major) {
                String text = String.valueOf(minValue + i);
                if (drawOnlyText) {
                    // label counts major ticks, so the n-th major tick shows texts.get(n). Ticks
                    // past the end of texts get an empty label.
                    text = label < texts.size() ? texts.get(label) : "";
                }
                // The baseline sits above the bottom edge by the text descent plus half a tick
                // space.
                canvas.drawText(text, x, height - paint.descent() - space / 2, paint);
                label++;
            }
        }
        // Adding scrollX cancels the canvas shift, so the mark stays fixed at the view's centre on
        // screen.
        float mark = getScrollX() + centre;
        canvas.drawLine(mark, 0, mark, height * 3 / 5, markPaint);
    }
}
