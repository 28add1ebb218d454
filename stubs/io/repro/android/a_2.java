// Stand-in for the Repro SDK's internal text-layout helper that MultiLineTextView calls: wraps the
// text to the width of the rectangle, draws each line from its top, and returns the laid-out height.
package io.repro.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class a_2 {

    /** Result of a layout: {@code a} is the height of the laid-out text. */
    public static final class b {
        public float a;
    }

    public static b a(Canvas canvas, String text, RectF rect, float lineSpacing, Paint paint) {
        b result = new b();
        if (text == null) {
            return result;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = (fm.descent - fm.ascent) * lineSpacing;
        float y = rect.top - fm.ascent;
        int lines = 0;
        for (String paragraph : text.split("\n", -1)) {
            int start = 0;
            do {
                int count = Math.max(1, paint.breakText(paragraph, start, paragraph.length(), true, rect.width(), null));
                int end = Math.min(paragraph.length(), start + count);
                if (end < paragraph.length()) {
                    int space = paragraph.lastIndexOf(' ', end);
                    if (space > start) {
                        end = space + 1;
                    }
                }
                canvas.drawText(paragraph, start, end, rect.left, y, paint);
                y += lineHeight;
                lines++;
                start = end;
            } while (start < paragraph.length());
        }
        result.a = lines * lineHeight;
        return result;
    }
}
