/*
 * Robolectric tests for the in-app message views and their display state. They measure and draw
 * MultiLineTextView and PagerIndicatorView into real bitmaps, then inspect pixel alpha. They also
 * exercise UpdateDisplayState's start, claim and dismiss on its static slot, including a round
 * trip through a Parcel. countPixels is the shared pixel counter for the drawing checks.
 */
package io.repro.android.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode makes Canvas drawing write real pixels into the Bitmap, so the alpha checks
 * below can see the output.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageViewsTest {

    @Test
    public void multiLineTextViewMeasuresWrappedTextAndDrawsIt() {
        MultiLineTextView view = new MultiLineTextView(RuntimeEnvironment.getApplication());
        view.setTextSize(20f);
        view.setTextColor(Color.BLACK);
        // Padding is left 5, top 7, right 5, bottom 11, so the vertical padding totals 18.
        view.setPadding(5, 7, 5, 11);
        view.setText("một");
        // The width is EXACTLY 400 and the height AT_MOST 400, so the measured height is the
        // text's own height plus padding.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        int oneLine = view.getMeasuredHeight();
        assertEquals(400, view.getMeasuredWidth());
        assertTrue(oneLine > 7 + 11);

        view.setText("một hai ba bốn năm sáu bảy tám chín mười một hai ba bốn năm sáu bảy tám chín mười");
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        // oneLine - 18 is the height of one text line. At 120 wide (110 inside the padding) the
        // long text must wrap to more than two lines.
        assertTrue(view.getMeasuredHeight() > 2 * (oneLine - 18));

        view.layout(0, 0, 120, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(120, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertTrue(countPixels(bitmap, 0, 0, 120, bitmap.getHeight()) > 0);
        // Columns 0 to 4 are the left padding, and text drawn inside the padding leaves them fully
        // transparent.
        assertEquals(0, countPixels(bitmap, 0, 0, 5, bitmap.getHeight()));
    }

    @Test
    public void pagerIndicatorDrawsOneDotPerPageWithTheCurrentOneOpaque() {
        PagerIndicatorView view = new PagerIndicatorView(RuntimeEnvironment.getApplication());
        view.setCount(3);
        view.setCurrentPage(1);
        view.layout(0, 0, 100, 20);
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        // The dots are 16 dp apart. At density 1, d = 16 and first = (100 - 32) / 2 = 34, so the
        // three dots sit at x 34, 50 and 66 on the middle row y 10. The dot for page 1, at 50, is
        // opaque.
        int d = Math.round(16 * density);
        int first = (100 - 2 * d) / 2;
        assertEquals(255, Color.alpha(bitmap.getPixel(first + d, 10)));
        int faded = Color.alpha(bitmap.getPixel(first, 10));
        assertTrue(faded > 0 && faded < 255);
        assertTrue(Color.alpha(bitmap.getPixel(first + 2 * d, 10)) < 255);
        // Halfway between the first two dots, at x 42, nothing is drawn.
        assertEquals(0, Color.alpha(bitmap.getPixel(first + d / 2, 10)));
    }

    @Test
    public void updateDisplayStateAllowsOneStateAtATimeAndSurvivesAParcel() {
        // dismiss(-1) runs before any start and again in the last finally, bracketing this test's
        // use of the static slot.
        UpdateDisplayState.dismiss(-1);
        InAppMessage message = new InAppMessage("{\"id\":7}");
        int id;
        // The test holds UpdateDisplayState's lock around each start call.
        UpdateDisplayState.getLock().lock();
        try {
            id = UpdateDisplayState.start(new UpdateDisplayState$DisplayState$InAppMessageState(message, 3), null);
            assertTrue(id > 0);
            // A second start while a state is held returns -1.
            assertEquals(-1, UpdateDisplayState.start(new UpdateDisplayState$DisplayState$InAppMessageState(message, 4), null));
        } finally {
            UpdateDisplayState.getLock().unlock();
        }
        UpdateDisplayState claimed = UpdateDisplayState.claim(id);
        assertNull(UpdateDisplayState.claim(id + 1));
        // Claiming with the right id again returns the same object, so a claim does not use the
        // state up.
        assertSame(claimed, UpdateDisplayState.claim(id));

        Parcel parcel = Parcel.obtain();
        claimed.writeToParcel(parcel, 0);
        // The position is rewound so createFromParcel reads from the start of what was written.
        parcel.setDataPosition(0);
        UpdateDisplayState copy = (UpdateDisplayState) UpdateDisplayState.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        UpdateDisplayState$DisplayState$InAppMessageState state =
                (UpdateDisplayState$DisplayState$InAppMessageState) copy.getDisplayState();
        // The highlight 3 and the message JSON both survive the parcel round trip.
        assertEquals(3, state.getHighlight());
        assertEquals("{\"id\":7}", state.getInAppMessage().json);

        // Dismissing with a wrong id leaves the claimed state in place.
        UpdateDisplayState.dismiss(id + 1);
        assertSame(claimed, UpdateDisplayState.claim(id));
        UpdateDisplayState.dismiss(id);
        assertNull(UpdateDisplayState.claim(id));
        UpdateDisplayState.getLock().lock();
        try {
            // Once the right id is dismissed, the slot is free and a new start succeeds.
            assertNotEquals(-1, UpdateDisplayState.start(new UpdateDisplayState$DisplayState$InAppMessageState(message, 5), null));
        } finally {
            UpdateDisplayState.getLock().unlock();
            UpdateDisplayState.dismiss(-1);
        }
    }

    /**
     * Counts the pixels with non-zero alpha in columns x0 up to but not including x1 and rows y0
     * up to but not including y1.
     */
    private static int countPixels(Bitmap bitmap, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
                    n++;
                }
            }
        }
        return n;
    }
}
