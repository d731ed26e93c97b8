/*
 * Draws a 270-degree ring track starting at 135 degrees, a sweep-gradient progress arc over it,
 * and a bitmap that moves with the arc's end. setBitmap must come before setCircleView, which
 * reads the bitmap's size to derive the radius and arc bounds and creates the paints; until then
 * onDraw draws nothing. Each frame rebuilds the paint settings and grows the arc 5 degrees toward
 * the percentage from setProgress. It then resets the paints and invalidates again until the
 * target is reached.
 */
package com.renrenia.dayshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class MyCircleView extends View {
    private static final String TAG = "MyCircleView";

    private float strokeWidth;  // 圆环宽度
    private float CenterX; // 圆心X
    private float CenterY; // 圆心Y
    private float circleRadius;// 半径
    /**
     * Target as a percentage of the 270-degree track; setting it does not invalidate, so it is
     * read on the next draw.
     */
    private float progress;// 进度
    private float mRadius; // 半径
    /**
     * Starts at 135, halfway along the track; a lower target snaps it down on the next draw
     * instead of animating.
     */
    private float mProgress = 135; // 进度

    private RectF oval; // 圆弧绘制区域

    private Paint bgPaint; // 背景画笔

    private Paint colorPaint; // 绘制圆弧画笔 渐变色
    private int endColor; // 结束渐变色
    private int startColor; // 起始渐变色
    private Matrix matrix;
    private Bitmap bitmap; // bitmap
    private PaintFlagsDrawFilter paintFlagsDrawFilter;

    public MyCircleView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MyCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // A zero colour int has zero alpha, so the background is transparent.
        setBackgroundColor(0x000000);
    }

    public MyCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public void setmRadius(float mRadius) {
        this.mRadius = mRadius;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Zero, the default, makes initPaint fall back to yellow; endColor likewise falls back to
     * green.
     */
    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setmStrokeWidthSmall(int strokeWidthSmall) {
        this.strokeWidth = strokeWidthSmall;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setCircleView(float centerX, float centerY, int _strokeWidth) {
        // CenterX doubles as the initialized flag, so only the first call with a nonzero centerX
        // takes effect and later calls are ignored.
        if (CenterX == 0) {
            CenterX = centerX;
            CenterY = centerY;
            strokeWidth = _strokeWidth;
            // Example: a 60x80 bitmap has a diagonal of 100, so halfLength is 50; with centerX 200
            // and stroke 20, mRadius is 200 - (50 - 10) = 160, and the oval is inset by 10, so the
            // stroke centre runs at radius 150. Halving the int stroke width rounds down.
            float halfLength = (float) Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight()) / 2;
            // 获取外圆半径 减去的是 1./2的 strokeWidth
            mRadius = centerX - (halfLength - _strokeWidth / 2);
            oval = new RectF(CenterX - mRadius + _strokeWidth / 2, CenterY - mRadius + _strokeWidth / 2, CenterX
                    + mRadius - _strokeWidth / 2, CenterY + mRadius - _strokeWidth / 2);
            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
            circleRadius = strokeWidth;

        }

    }

    /**
     * Runs on every frame because onDraw resets both paints after drawing, which clears their
     * stroke, style and shader.
     */
    private void initPaint() {


        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        colorPaint.setAntiAlias(true);
        colorPaint.setDither(true);

        bgPaint.setStrokeWidth(strokeWidth);
        colorPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(Color.WHITE);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        colorPaint.setColor(Color.WHITE);
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeCap(Paint.Cap.ROUND);
        int startColor = Color.YELLOW;
        int endColor = Color.GREEN;
        if (this.startColor != 0) {
            startColor = this.startColor;
        }
        if (this.endColor != 0) {
            endColor = this.endColor;
        }
        Shader mShader = new SweepGradient(CenterX, CenterY,
                new int[]{startColor, endColor}, null);
        matrix = new Matrix();
        // A sweep gradient begins at the 0-degree direction, so rotating it 125 degrees puts the
        // start colour just before the arc's 135-degree start.
        matrix.setRotate(125, CenterX, CenterY);
        mShader.setLocalMatrix(matrix);
        colorPaint.setShader(mShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (CenterX != 0) {
            initPaint();

            canvas.setDrawFilter(paintFlagsDrawFilter);

            canvas.drawArc(oval, 135, 270, false, bgPaint);

            // mProgress is degrees of the 270 sweep and progress a percentage, so 50 percent
            // matches 135 degrees.
            if (mProgress / 270 >= progress / 100) {
                // Example: a target of 80 percent gives 216 degrees.
                mProgress = progress * 270 / 100;
            }

            canvas.drawArc(oval, 135, mProgress, false, colorPaint);

            // The sweep grows 5 degrees per frame, and the bitmap below is placed with this
            // already advanced value.
            mProgress += 5;
            if (bitmap != null) {
                matrix.reset();
                // 以对角线作为平移距离
                float lastXMove = (float) (Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight()) / 2.0 * Math.cos(45.0));
                float lastYMove = (float) (Math.sqrt(bitmap.getWidth() * bitmap.getWidth() + bitmap.getHeight() * bitmap.getHeight()) / 2.0 * Math.cos(45.0));
                float xLength = (float) Math.cos(45.0) * mRadius;
                float yLength = (float) Math.sin(45.0) * mRadius;
                // translate是要 把图像的中心点移动到圆弧的末端
                matrix.postTranslate(CenterX - xLength - lastXMove, CenterY - yLength - lastYMove);
                // 外层圆弧起始位置
                matrix.postRotate(mProgress + 255, CenterX, CenterY);
                canvas.drawBitmap(bitmap, matrix, bgPaint);
            }
            // Reset clears everything set in initPaint, including the shader.
            colorPaint.reset();
            bgPaint.reset();
            // Example: from 135 toward 216 the view redraws at 140, 145 and so on, and it stops
            // invalidating after the frame that drew 215, once the incremented 220 passes 216.
            if (mProgress / 270 < progress / 100)
                invalidate();
        }
    }

}
