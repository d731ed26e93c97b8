/*
 * A TextView that can draw its text as one column per character, each column sliding down into
 * place. setText(text, true) turns every character into a multi-line string: a digit becomes a run
 * of successive digits, and any other character is followed by blank lines. On the first animated
 * draw, each string gets a StaticLayout and a Scroller. Later draws translate each column by its
 * scroller and request another frame until every scroller has finished. With animation off, the
 * normal TextView drawing is used.
 */
package com.renrenia.dayshow.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AnimationTextView extends TextView {

    /**
     * Base duration for the first digit column; each later digit column takes 1.2 times the
     * previous one, while non-digits always use 1000 ms.
     */
    public static final int SCROLL_TIME = 3000;
    /**
     * Kept index-aligned with scrollers and texts, one entry for each character of the text.
     */
    private List<StaticLayout> staticLayouts;
    //每个文字的纵向滚动器
    private List<Scroller> scrollers;
    /**
     * 文字动画滚动的行数
     */
    private int rollTime = 10;
    /**
     * 行间距的倍数
     */
    private float spacingmult = 1;
    /**
     * 行间距的额外增加值
     */
    private float spacingadd;
    private List<String> texts;
    private boolean isAnim;
    /**
     * A value of 0 makes the first animated draw use holo_blue_light instead.
     */
    private int paintColor;

    public AnimationTextView(Context context) {
        super(context);
    }

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AnimationTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置行间距的倍数
     *
     * @param spacingmult
     */
    public void setSpacingmult(float spacingmult) {
        this.spacingmult = spacingmult;

    }

    /**
     * 设置行间距的额外增加值
     *
     * @param spacingadd
     */
    public void setSpacingadd(float spacingadd) {
        this.spacingadd = spacingadd;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setRollTime(int rollTime) {
        this.rollTime = rollTime;
    }

    /**
     * Layouts and scrollers are built on the first animated draw after each call and reused while
     * staticLayouts is non-null.
     */
    public void setText(String text, Boolean isAnimation) {
        // Precondition: isAnimation must be non-null, because it is unboxed into the boolean
        // field.
        this.isAnim = isAnimation;
        // Clearing the layouts makes the next animated draw rebuild them and restart every
        // scroller for the new text.
        staticLayouts = null;
        super.setText(text);
        if (isAnim)
            setUpText(text);
    }

    private void setUpText(String text) {
        texts = new ArrayList<>();
        // One entry is added per character, so texts.get(i) lines up with text.charAt(i) in
        // drawWithAnimation.
        for (int i = 0; i < text.length(); i++) {
            char l = text.charAt(i);
            if (TextUtils.isEmpty(String.valueOf(l)))
                continue;
            String letter = getData(text.charAt(i));
            texts.add(letter);
        }
    }

    /**
     * 生成逐行滚动的文字<br>
     * 数字: 从该数字起依次递增的rollTime行数字<br>
     * 其它字符: 该字符后跟空行
     */
    private String getData(char data) {
        StringBuilder stringBuilder = new StringBuilder();
        if (Character.isDigit(data)) {
            int num = Integer.parseInt("" + data);
            for (int i = 0; i < rollTime; i++) {
                // With rollTime 10 and the digit '7', the lines are 7, 8, 9, 0, 1 and so on up to
                // 6, wrapping through % 10.
                stringBuilder.append((num + i) % 10).append("\n");
            }
        } else {
            // A non-digit character is followed by rollTime newlines, so its column is the
            // character plus blank lines.
            stringBuilder.append(data);
            for (int i = 0; i < rollTime; i++) {
                stringBuilder.append("\n");
            }
        }

        // Drops the final newline; for example, '7' with rollTime 3 gives "7\n8\n9". For digits,
        // rollTime must be at least 1, otherwise the end index is -1.
        return stringBuilder.toString().substring(0, stringBuilder.length() - 1);
    }


    private StaticLayout getLayout(String letter, TextPaint textPaint, int width) {

        // Each letter is centred within its column width, using the configured spacing multiplier
        // and extra spacing.
        return new StaticLayout(letter, textPaint, width, Layout.Alignment.ALIGN_CENTER, spacingmult, spacingadd, true);
    }

    private Scroller getScroller(int staticHeight, int scrollTime) {
        Scroller scroller = new Scroller(getContext());
        // The scroll starts one full layout height above the origin and ends at y = 0, so the
        // column slides down into its resting place.
        scroller.startScroll(0, -staticHeight, 0, staticHeight, scrollTime);//y轴向下移动staticHeight距离
        return scroller;
    }

    private Scroller getScroller(int staticHeight) {
        return getScroller(staticHeight, SCROLL_TIME);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isAnim) {
            super.onDraw(canvas);
            return;
        }
        drawWithAnimation(canvas);
    }

    private void drawWithAnimation(Canvas canvas) {
        /**
         * 横向排列文字动画<br>
         * 第一次,构建绘制文字的StaticLayout,和Scroller<br>
         * 从第二次开始通过Scroller同步从StaticLayout画布上截取数据绘制文字.<br>
         * 在onDraw方法中onDraw一次Scroller向下移动一次,直到结束;<br>
         */
        if (staticLayouts == null) {
            staticLayouts = new ArrayList<>();
            scrollers = new ArrayList<>();
            TextPaint textPaint = getPaint();
            // The colour is set on the TextView's own paint, so the regular TextView drawing
            // shares it as well.
            textPaint.setColor(paintColor == 0 ? getResources().getColor(android.R.color.holo_blue_light) : paintColor);
            String text = getText().toString();
            int duration = SCROLL_TIME;
            for (int i = 0; i < texts.size(); i++) {
                // Columns split the measured width by integer division, for example 300 px over 4
                // characters gives 75 px, and they are placed at x = i * 75 below.
                StaticLayout staticLayout = getLayout(texts.get(i), textPaint, getMeasuredWidth() / getText().length());
                staticLayouts.add(staticLayout);
                if (Character.isDigit(text.charAt(i))) {
                    scrollers.add(getScroller(staticLayout.getHeight(), duration));
                    // Compound assignment truncates each step: 3000, 3600, 4320, 5184 ms, so later
                    // digits settle later; non-digits do not advance the duration.
                    duration *= 1.2;
                } else {
                    scrollers.add(getScroller(staticLayout.getHeight(), 1000));
                }
            }
            // The setup pass draws nothing itself; the posted invalidate starts the drawing
            // frames.
            postInvalidate();
        } else {
            boolean needInvalidate = false;
            for (int i = 0; i < scrollers.size(); i++) {
                Scroller scroller = scrollers.get(i);
                canvas.save();
                // Each column is drawn at its current scroll Y before computeScrollOffset advances
                // it, so the first frame shows the starting offset.
                canvas.translate(getMeasuredWidth() * i / getText().length(), scroller.getCurrY());
                staticLayouts.get(i).draw(canvas);
                canvas.restore();
                // computeScrollOffset updates currY and returns false once a scroll ends; when
                // every scroller has ended, redraws stop with the columns at y = 0.
                if (scroller.computeScrollOffset()) {
                    needInvalidate = true;
                }
            }
            if (needInvalidate)
                postInvalidate();
        }
    }
}
