/*
 * Rotates the image to show a percentage by animating its rotation property from the last settled
 * angle to the new one, using one reused ObjectAnimator inside an AnimatorSet. The set's listener
 * copies the requested percent into realPercent whenever an animation ends or is cancelled. On
 * each draw the view also sets a negative bottom margin of 72% of its height, and the cast there
 * requires a RelativeLayout parent.
 */
package com.renrenia.dayshow.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DiscImageView extends ImageView {
    ObjectAnimator animator;
    /**
     * Milliseconds of animation per percentage point of change.
     */
    private final int RATE=10;
    /**
     * Fraction of the view's height used as the negative bottom margin in onDraw.
     */
    private final float BOTTOM=0.72f;

    AnimatorSet set;
    /**
     * Target of the latest setPercent call; realPercent trails it until the animation ends or is
     * cancelled.
     */
    private int percent;
    private int realPercent;

    public DiscImageView(Context context) {
        super(context);
        init();
    }

    public DiscImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiscImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        set=new AnimatorSet();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                realPercent=percent;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                realPercent=percent;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) getLayoutParams();
        // Example: a height of 200 gives a bottom margin of -144.
        layout.setMargins(0,0,0, (int) (-getHeight()*BOTTOM));
        setLayoutParams(layout);
    }


    public void setPercent(int percent){
        if (animator!=null) {
            // Ending and cancelling a running animation fires the set's listener, so realPercent
            // already holds the previous target before the comparison below.
            animator.end();
            set.cancel();
        }
        // A call with the value already settled does nothing, and percent is not updated.
        if (percent==realPercent) return;
        this.percent=percent;
        // Each percent is 3.6 degrees backwards, so 100 maps to a full turn; each animation starts
        // at the angle where the last one ended.
        float va=-3.6f*percent;
        float lastVa=-3.6f*realPercent;
        // The set keeps the one animator, so no earlier animation is replayed with it.
        if (animator==null) {
            animator=ObjectAnimator.ofFloat(this, "rotation", lastVa,va);
            set.play(animator);
        } else {
            animator.setFloatValues(lastVa,va);
        }
        // Example: going from 20 to 50 rotates from -72 to -180 degrees over 30 x 10 = 300 ms;
        // going down uses the absolute difference.
        set.setDuration(Math.abs(percent-realPercent)*RATE);
        set.start();

    }
}
