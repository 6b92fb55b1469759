/*
 * Draws outlined text by running TextView's drawing twice in one onDraw: first as a round-joined
 * stroke in the outline colour, then filled with the original text colours and paint settings
 * restored. While the colours are being swapped, the frozen flag makes invalidate, postInvalidate
 * and requestLayout do nothing, because setTextColor inside onDraw would otherwise request yet
 * another redraw. A width of zero or less skips the outline entirely.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 縁取り文字のTextView
 * setStrokeで指定した太さと色で文字の縁を描き、その上に文字を塗る。
 */
public class MagicTextView extends TextView {

    private float strokeWidth = 0;
    private int strokeColor = Color.TRANSPARENT;

    /** 描画中に色を切り替える間は再描画・再レイアウトを止める */
    private boolean frozen = false;

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 縁取りの設定
     *
     * @param width 縁の太さ(px)
     * @param color 縁の色
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width zero or less (the default) means no outline, so the view behaves as a plain
        // TextView and draws once.
        if (strokeWidth <= 0) {
            super.onDraw(canvas);
            return;
        }
        frozen = true;
        try {
            TextPaint paint = getPaint();
            ColorStateList textColors = getTextColors();
            // Style, join and width are saved so that the fill pass can put the shared paint back
            // as it was before the outline pass.
            Paint.Style style = paint.getStyle();
            Paint.Join join = paint.getStrokeJoin();
            float width = paint.getStrokeWidth();

            // 縁
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep the outline smooth at sharp glyph corners instead of producing
            // spiky miters.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);

            // 塗り
            setTextColor(textColors);
            paint.setStyle(style);
            paint.setStrokeJoin(join);
            paint.setStrokeWidth(width);
            super.onDraw(canvas);
        } finally {
            // Cleared in finally so that an exception during drawing cannot leave the view
            // permanently unable to redraw or relayout.
            frozen = false;
        }
    }

    @Override
    public void invalidate() {
        if (!frozen) {
            super.invalidate();
        }
    }

    @Override
    public void postInvalidate() {
        if (!frozen) {
            super.postInvalidate();
        }
    }

    @Override
    public void requestLayout() {
        if (!frozen) {
            super.requestLayout();
        }
    }
}
