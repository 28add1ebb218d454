/*
 * Draws a string wrapped inside the padded area and sizes its own height to fit that text. The
 * setters only store size, color and text. onMeasure and onDraw each load the typeface, size and
 * color into one shared Paint and build the same padded rectangle. They then pass that rectangle,
 * the text and the line spacing to a_2.a, and onMeasure takes the height from the returned value's
 * field a.
 */
package io.repro.android.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import io.repro.android.a_2;

public class MultiLineTextView extends View {
    private Paint paint;
    private Typeface typeface;
    private float textSize;
    private int textColor;
    private float lineSpacing;
    private String text;

    public MultiLineTextView(Context context) {
        super(context);
        initPaint();
    }

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public MultiLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        typeface = Typeface.DEFAULT;
        textColor = Color.BLACK;
        // Typeface and line spacing are fixed here, and no method in this class changes them.
        lineSpacing = 1.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * The setters only store the value, which takes effect on the next measure or draw.
     */
    public final void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public final void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public final void setText(String text) {
        this.text = text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With null text, nothing is drawn beyond what super draws.
        if (text != null) {
            paint.setTypeface(typeface);
            paint.setTextSize(textSize);
            paint.setColor(textColor);
            final int left = getPaddingLeft();
            final int right = getPaddingRight();
            final int top = getPaddingTop();
            final int bottom = getPaddingBottom();
            // This simplifies to (padLeft, padTop, width - padRight, height - padBottom); for
            // example, width 300 with padding left 10 and right 20 gives left 10 and right 280.
            final RectF rect = new RectF(left, top, left + getWidth() - left - right,
                    top + getHeight() - top - bottom);
            a_2.a(canvas, text, rect, lineSpacing, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Canvas canvas = new Canvas();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        final int left = getPaddingLeft();
        final int right = getPaddingRight();
        final int top = getPaddingTop();
        final int bottom = getPaddingBottom();
        // The spec sizes are used whatever the spec mode, so the measured width is always the
        // offered width.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final RectF rect = new RectF(left, top, left + width - left - right,
                top + height - top - bottom);
        // Height is the laid-out text height plus vertical padding
        setMeasuredDimension(width, top + Math.round(a_2.a(canvas, text, rect, lineSpacing, paint).a) + bottom);
    }
}
