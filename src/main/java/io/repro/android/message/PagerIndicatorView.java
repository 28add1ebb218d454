/*
 * Draws a horizontally centered row of dots, one per page, with the current page in opaque white
 * and the rest in faint white. setCount and setCurrentPage only store their values. onDraw reads
 * those values together with a dot spacing and radius looked up from dimen resources.
 */
package io.repro.android.message;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import io.repro.android.ResourceUtil;

public class PagerIndicatorView extends View {
    private Paint activePaint;
    private Paint inactivePaint;
    private int count;
    private int currentPage;

    public PagerIndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        activePaint = new Paint();
        activePaint.setStrokeWidth(1);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(Color.WHITE);
        activePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        activePaint.setAntiAlias(true);
        // Copies every attribute of the active paint, so only the color differs: white at alpha 64
        // of 255.
        inactivePaint = new Paint(activePaint);
        inactivePaint.setColor(Color.argb(64, Color.red(Color.WHITE), Color.green(Color.WHITE), Color.blue(Color.WHITE)));
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final Context context = getContext();
        final Resources resources = context.getResources();
        final int w = getWidth();
        final int h = getHeight();
        // The spacing between dot centers and the dot radius, in pixels, are resolved by resource
        // name on each draw.
        final int d = resources.getDimensionPixelSize(ResourceUtil.getIdentifier(context, "io_repro_android_view_pager_indicator_distance", "dimen"));
        final int r = resources.getDimensionPixelSize(ResourceUtil.getIdentifier(context, "io_repro_android_view_pager_indicator_radius", "dimen"));
        // A count of zero draws nothing, and a currentPage outside 0..count-1 leaves every dot
        // inactive.
        for (int i = 0; i < count; ++i) {
            // Integer division centers the row: w 100, count 3 and d 20 give (100-40)/2 = 30, so x
            // is 30, 50 and 70.
            final float x = ((w - (count - 1) * d) / 2) + (i * d);
            final float y = h / 2f;
            canvas.drawCircle(x, y, r, i == currentPage ? activePaint : inactivePaint);
        }
    }
}
