/*
 * Draws 100 tick bitmaps in a circle around the view centre, showing the first realPercent ticks
 * as selected. realPercent moves one step per frame toward the value given to setPercent, so
 * changes animate. The view's size is taken from a background circle bitmap plus one tick width on
 * each side.
 */
package com.renrenia.dayshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.renrenia.dayshow.R;

public class CircleDialView extends View {
    //原始点的图片
    private Bitmap bmNormal;
    // 被选中的点的图片
    private Bitmap bmSelect;
    // 每个点的角度
    private float degrees = 360f / 100;
    private int percent;
    /**
     * The value actually drawn, which moves by 1 per onDraw toward percent; for example, going
     * from 0 to 40 takes 40 frames.
     */
    private int realPercent;

    public CircleDialView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircleDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircleDialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        bmNormal = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_normal_scale);
        bmSelect = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_select_scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pointX = getMeasuredWidth() / 2;//控件中点水平位置
        int pointY = getMeasuredHeight() / 2;
        canvas.save();
        // Moving the origin to the vertical centre of the left edge and rotating about the view
        // centre places every tick at the same distance from that centre, with the initial 90
        // degrees moving the first tick to the top.
        canvas.translate(0, pointY);
        canvas.rotate(90, pointX, 0);
        for (int i = 0; i < 100; i++) {
            // With realPercent 25, ticks 0 to 24 use the selected bitmap, covering a quarter of
            // the circle clockwise.
            canvas.drawBitmap(i < realPercent ? bmSelect : bmNormal, 0, 0, null);
            canvas.rotate(degrees, pointX, 0);
        }
        canvas.restore();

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
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.bg_blue_circle);
        // The measure specs are ignored; the background bitmap is decoded only to read its size
        // and is recycled straight after.
        int width = bm.getWidth() + bmNormal.getWidth() * 2;
        int height = bm.getHeight() + bmNormal.getWidth() * 2;

        setMeasuredDimension(width, height);
        bm.recycle();
    }

    public void setPercent(int percent) {
        // The value is not clamped: above 100 every tick ends up selected, and at 0 or below none
        // are.
        this.percent = percent;
        postInvalidate();
    }

    public int getPercent() {
        return percent;
    }
}
