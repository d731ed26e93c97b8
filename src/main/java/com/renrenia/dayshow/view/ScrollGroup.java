/*
 * Lets the first child be dragged vertically and springs it back to where it was first laid out,
 * using a ViewDragHelper. onFinishInflate picks the child, and the first onLayout records its home
 * position. The helper's callbacks pin the horizontal position and damp vertical travel past a
 * third of the group's height. Release settles the child home, and computeScroll drives that
 * settling frame by frame.
 */
package com.renrenia.dayshow.view;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ScrollGroup extends FrameLayout {
    private ViewDragHelper viewDragHelper;
    /**
     * Set in onFinishInflate, so the group expects XML inflation with at least one child.
     */
    private View child;
    private Point childPoint;
    /**
     * ViewDragHelper divides its touch slop by this value, so 0.5 doubles the distance before a
     * drag starts.
     */
    private final float SENSITIVITY=0.5f;

    public ScrollGroup(Context context) {
        super(context);
        init();
    }

    public ScrollGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        child = getChildAt(0);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout sets the home position; later layouts leave it unchanged.
        if (childPoint==null) {
            childPoint=new Point();
            childPoint.set(child.getLeft(), child.getTop());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(){
        viewDragHelper=ViewDragHelper.create(this, SENSITIVITY, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return ScrollGroup.this.child==child;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return super.getViewHorizontalDragRange(child);
            }

            // A nonzero vertical range lets the helper pass its slop check for vertical drags,
            // while the default horizontal range of zero leaves horizontal moves alone.
            @Override
            public int getViewVerticalDragRange(View child) {
                return ScrollGroup.this.getMeasuredHeight();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return childPoint.x;
            }

            // Example: with a group height of 900 the threshold is 300, so a proposed top of 500
            // becomes 300 + 200 x 0.9 = 480. Because the helper proposes the current top plus the
            // move delta, the 0.9 factor applies again on each move past the threshold.
            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                if (top < -child.getMeasuredHeight()) {
                    top = -child.getMeasuredHeight();
                } else if (top > ScrollGroup.this.getMeasuredHeight()) {
                    top = ScrollGroup.this.getMeasuredHeight();
                }
                // 超过三分之一高度后拖动产生阻尼
                if (top > ScrollGroup.this.getMeasuredHeight() / 3 || top < -ScrollGroup.this.getMeasuredHeight() / 3) {
                    if (top > 0) {
                        top = (int) (ScrollGroup.this.getMeasuredHeight() / 3 + (top - ScrollGroup.this.getMeasuredHeight() / 3) * 0.9);
                    } else {
                        top = (int) (-ScrollGroup.this.getMeasuredHeight() / 3 + (top + ScrollGroup.this.getMeasuredHeight() / 3) * 0.9);
                    }
                }
                return top;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                if (releasedChild==child) {
                    // Release velocity is ignored; the child always heads back to its home
                    // position.
                    viewDragHelper.settleCapturedViewAt(childPoint.x, childPoint.y);
                    invalidate();
                }
            }
        });
    }

    @Override
    public void computeScroll() {
        // Advances the settle animation one step and keeps redrawing until it finishes.
        if (viewDragHelper.continueSettling(true)) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Takes the gesture from children once the helper detects a drag past its slop.
        return viewDragHelper.shouldInterceptTouchEvent(ev);
    }
}
