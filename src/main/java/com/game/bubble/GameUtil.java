/*
 * Static helpers shared across the game: random numbers, integer geometry (distances, rectangle
 * and segment tests, foot of a perpendicular), colour conversion between HSV, RGB and packed ARGB,
 * string splitting, and number, date and duration formatting. now and nowSeconds both add the
 * shared timeOffset to the system clock, so every caller sees the same adjusted time. The file
 * helpers share one handle cache keyed by an "internal" or "external" prefix plus the path, and
 * savePng writes through that cache. resetGameState clears the sprite and image caches, then
 * rebuilds the display before passing its new size to GameData.
 */
package com.game.bubble;

import com.app.login.PacketHandler;
import com.game.menu.MenuScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.SubMenuScreen;
import com.appsflyer.a_2;
import com.app.screen.PixmapUtil;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.PixmapIO;
import com.e.network.GameData;
import com.e.network.Trig;
import com.e.network.SpriteCache;
import com.ui.screen.Position;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.game.GameApp;
import app.graphics.ImageBuffer;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public final class GameUtil {
    /**
     * One shared generator behind randomBelow, randomBoolean and randomRange.
     */
    private static Random random = new Random();
    /**
     * Milliseconds added to System.currentTimeMillis by now and nowSeconds; it starts at zero, so
     * until it is assigned both return plain system time.
     */
    public static long timeOffset;
    public static ImageBuffer sharedCanvas = a_2.a(1, 1);
    /**
     * Keys carry an "internal" or "external" prefix, so handles for the same path from the two
     * file roots stay apart.
     */
    private static Hashtable fileHandleCache = new Hashtable<>();

    /**
     * Expects h, s and v in 0..1 and returns an opaque packed ARGB int; for example h=0, s=1, v=1
     * gives sector 0, t=0 and p=0, so red 255, green 0 and blue 0, which is 0xFFFF0000.
     */
    public static int hsvToColor(float h, float s, float v) {
        int blue = 0;
        int green;
        int red;
        // With no saturation the colour is a grey: all three channels equal v scaled to 255 and
        // rounded, and hue is ignored.
        if (s == 0.0f) {
            blue = (int) ((255.0f * v) + 0.5f);
            green = blue;
            red = blue;
        } else {
            // Only the fractional part of h counts, so hue wraps: h=1.25 gives 0.25*6 = 1.5
            // (sector 1), and h=-0.25 gives 0.75*6 = 4.5 (sector 4).
            float sector = (h - (float) Math.floor(h)) * 6.0f;
            float fraction = sector - (float) Math.floor(sector);
            float p = (1.0f - s) * v;
            float q = (1.0f - (s * fraction)) * v;
            float t = v * (1.0f - ((1.0f - fraction) * s));
            switch ((int) sector) {
                case 0:
                    red = (int) ((255.0f * v) + 0.5f);
                    green = (int) ((255.0f * t) + 0.5f);
                    blue = (int) ((255.0f * p) + 0.5f);
                    break;
                case 1:
                    red = (int) ((255.0f * q) + 0.5f);
                    green = (int) ((255.0f * v) + 0.5f);
                    blue = (int) ((255.0f * p) + 0.5f);
                    break;
                case 2:
                    red = (int) ((255.0f * p) + 0.5f);
                    green = (int) ((255.0f * v) + 0.5f);
                    blue = (int) ((255.0f * t) + 0.5f);
                    break;
                case 3:
                    red = (int) ((255.0f * p) + 0.5f);
                    green = (int) ((255.0f * q) + 0.5f);
                    blue = (int) ((255.0f * v) + 0.5f);
                    break;
                case 4:
                    red = (int) ((255.0f * t) + 0.5f);
                    green = (int) ((255.0f * p) + 0.5f);
                    blue = (int) ((255.0f * v) + 0.5f);
                    break;
                case 5:
                    red = (int) ((255.0f * v) + 0.5f);
                    green = (int) ((255.0f * p) + 0.5f);
                    blue = (int) ((255.0f * q) + 0.5f);
                    break;
                // Yields black, since blue keeps its initial 0.
                default:
                    green = 0;
                    red = 0;
                    break;
            }
        }
        // Alpha takes the top byte, then red, green and blue; a v or s outside 0..1 can push a
        // channel past 255 into the neighbouring byte.
        return blue | (green << 8 | (red << 16 | 0xff000000));
    }

    /**
     * Returns 0..max-1, and 0 when max is zero or negative, where nextInt would throw
     * IllegalArgumentException.
     */
    public static int randomBelow(int max) {
        if (max <= 0) {
            return 0;
        }
        return random.nextInt(max);
    }

    public static boolean randomBoolean() {
        return random.nextInt(2) != 0;
    }

    /**
     * Both ends are inclusive: min=3, max=5 gives 3 + nextInt(3), so 3, 4 or 5. If max < min the
     * bound is not positive, so randomBelow returns 0 and the result is min.
     */
    public static int randomRange(int min, int max) {
        if (max == min && max == 0) {
            return 0;
        }
        return min + randomBelow((max - min) + 1);
    }

    /**
     * Integer.MIN_VALUE negates to itself and stays negative.
     */
    public static int abs(int val) {
        if (val > 0) {
            return val;
        }
        return -val;
    }

    public static int absDiff(int first, int second) {
        return abs(first - second);
    }

    /**
     * Returns the larger of |dx| and |dy|, so (0,0) to (3,5) gives 5; the x1 and y1 parameters are
     * reused to hold the two differences.
     */
    public static int chebyshevDistance(int x1, int y1, int x2, int y2) {
        x1 = abs(x1 - x2);
        y1 = abs(y1 - y2);
        return x1 > y1 ? x1 : y1;
    }

    /**
     * Euclidean distance truncated toward zero: (0,0) to (3,4) gives 5, while (0,0) to (1,1) gives
     * 1.41, truncated to 1. The squares are computed in int, so each axis difference must stay
     * within 46340.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.sqrt((double) (abs((x1 - x2) * (x1 - x2)) + abs((y1 - y2) * (y1 - y2))));
    }

    /**
     * Uses the Chebyshev metric of chebyshevDistance, not the Euclidean one of distance.
     */
    public static int pointDistance(Position a, Position b) {
        return chebyshevDistance(a.posX, a.posY, b.posX, b.posY);
    }

    /**
     * Edges count as inside; if left > right or top > bottom the test always fails.
     */
    public static boolean pointInRect(int left, int top, int right, int bottom, int px, int py) {
        return left <= px && px <= right && top <= py && py <= bottom;
    }

    /**
     * True when, on both axes, an edge of one rectangle falls within the other's span or one span
     * covers the other, checked in both directions. Edges are inclusive, so touching rectangles
     * count: A (0,0,10,10) and B (10,5,20,6) overlap, since x=10 is in both and A's y span covers
     * 5..6.
     */
    public static boolean rectsOverlap(int ax1, int ay1, int ax2, int ay2, int bx1, int by1, int bx2, int by2) {
        return ((bx1 <= ax1 && ax1 <= bx2) || (bx1 <= ax2 && ax2 <= bx2) || (ax1 <= bx1 && ax2 >= bx2))
                && ((by1 <= ay1 && ay1 <= by2) || (by1 <= ay2 && ay2 <= by2) || (ay1 <= by1 && ay2 >= by2))
                || ((ax1 <= bx1 && bx1 <= ax2) || (ax1 <= bx2 && bx2 <= ax2) || (bx1 <= ax1 && bx2 >= ax2))
                && ((ay1 <= by1 && by1 <= ay2) || (ay1 <= by2 && by2 <= ay2) || (by1 <= ay1 && by2 >= ay2));
    }

    public static long now() {
        return System.currentTimeMillis() + timeOffset;
    }

    /**
     * The division happens in long before the cast, so the int holds whole seconds.
     */
    public static int nowSeconds() {
        return (int) ((System.currentTimeMillis() + timeOffset) / 1000);
    }

    /**
     * Solves a1*x + b1*y = c1 and a2*x + b2*y = c2 by Cramer's rule; returns {x, y}, or null when
     * the determinant is zero (parallel or degenerate lines).
     */
    private static float[] solveLinear(float a1, float b1, float c1, float a2, float b2, float c2) {
        float det = (a1 * b2) - (a2 * b1);
        float x = 0.0f;
        float y = 0.0f;
        if (det != 0.0f) {
            x = ((b2 * c1) - (b1 * c2)) / det;
            y = ((c2 * a1) - (c1 * a2)) / det;
        }
        if (det != 0.0f) {
            return new float[]{x, y};
        }
        return null;
    }

    /**
     * Drops a perpendicular from a1 onto the line through a2 and b and returns its foot, or null
     * when the foot falls outside that segment's bounding box widened by 2 on each side. For
     * a1=(2,5), a2=(0,0), b=(10,0) the foot is (2,0).
     */
    public static Position perpendicularFoot(Position a1, Position a2, Position b) {
        Position pos = null;
        try {
            // Finds slope m and intercept k of y = m*x + k from the two points. When a2 and b
            // share an x this has no solution, cAB is null, and the array access throws into the
            // catch, which returns null.
            float[] cAB = solveLinear((float) a2.posX, 1.0f, (float) a2.posY, (float) b.posX, 1.0f, (float) b.posY);
            Position q = Position.of(b.posX - a2.posX, b.posY - a2.posY);
            // Intersects y = m*x + k, written as m*x - y = -k, with the line through a1 that is
            // normal to the direction q = b - a2.
            float[] cA = solveLinear(cAB[0], -1.0f, -cAB[1], (float) q.posX, (float) q.posY, (float) ((q.posX * a1.posX) + (q.posY * a1.posY)));
            // The solution is truncated toward zero to whole pixels.
            pos = Position.of((int) cA[0], (int) cA[1]);
            int x1 = a2.posX > b.posX ? a2.posX : b.posX;
            int y1 = a2.posY > b.posY ? a2.posY : b.posY;
            int x2 = a2.posX < b.posX ? a2.posX : b.posX;
            int y2 = a2.posY < b.posY ? a2.posY : b.posY;
            // The 2-pixel margin tolerates the truncation and float error when the foot lands at
            // or near an endpoint.
            if (pos.posX >= x2 - 2 && pos.posX <= x1 + 2 && pos.posY >= y2 - 2 && pos.posY <= y1 + 2) {
                return pos;
            }
        } catch (Exception e) {
        }
        return null;
    }

    // Reverses into a fixed 51-byte window; shorter arrays hit an out-of-range index and stay unchanged
    public static byte[] reverseBytes(byte[] b) {
        if (b != null) {
            try {
                byte[] reversed = new byte[b.length > 51 ? 51 : b.length];
                for (int i = 0; i < reversed.length; i++) {
                    // With 51 or more bytes, the first 51 come out reversed and later bytes are
                    // untouched: for 60 bytes, b[0..50] are reversed and b[51..59] stay as they
                    // were.
                    reversed[50 - i] = b[i];
                }
                for (int i = 0; i < reversed.length; i++) {
                    b[i] = reversed[i];
                }
            } catch (Exception e) {
            }
        }
        return b;
    }

    /**
     * Splits on the literal text of split (not a regex) and keeps empty pieces: "a,,b" on ","
     * gives ["a", "", "b"], a trailing separator adds a final "", and no match gives a single
     * element. split must not be empty, since indexOf("") is always 0.
     */
    public static String[] splitString(String str, String split) {
        Vector vector = new Vector<>();
        int i = str.indexOf(split);
        while (i >= 0) {
            vector.addElement(str.substring(0, i));
            str = str.substring(split.length() + i);
            i = str.indexOf(split);
        }
        vector.addElement(str);
        String[] r = new String[vector.size()];
        vector.copyInto(r);
        return r;
    }

    /**
     * Unpacks a packed ARGB value into libGDX Color floats in 0..1: 0xFF336699 gives r 0.2, g 0.4,
     * b 0.6, a 1.0. The long masks keep only the low 32 bits, so a sign-extended negative int
     * still unpacks correctly.
     */
    public static Color colorFromArgb(long argb) {
        return new Color(((16711680L & argb) >> 16) / 255.0f, ((65280L & argb) >> 8) / 255.0f, (255L & argb) / 255.0f, ((0xff000000L & argb) >> 24) / 255.0f);
    }

    /**
     * A string of only whitespace gives "".
     */
    public static String trimTrailing(String str) {
        int i = str.length() - 1;
        while (i >= 0 && Character.isWhitespace(str.charAt(i))) {
            i--;
        }
        return str.substring(0, i + 1);
    }

    public static String replaceHash(String repl, String sub) {
        // sub is a regex replacement string, so a dollar sign or backslash in it is read as a
        // group reference or escape, not as literal text.
        return repl.replaceAll("#", sub);
    }

    /**
     * Maps degrees to eight bands: 76..114 gives 1, 166..194 gives 2, 256..284 gives 3, 15..75
     * gives 4, 115..165 gives 5, 195..255 gives 6, 285..345 gives 7, and anything below 15 or
     * above 345 (negatives and 360 included) gives 8. Boundary values fall in the wider bands: 75
     * gives 4, and 115 gives 5.
     */
    public static int angleToSector(int tAngle) {
        if (tAngle > 75 && tAngle < 115) {
            return 1;
        }
        if (tAngle > 165 && tAngle < 195) {
            return 2;
        }
        if (tAngle > 255 && tAngle < 285) {
            return 3;
        }
        if (tAngle < 15 || tAngle > 75) {
            return (tAngle < 115 || tAngle > 165) ? (tAngle < 195 || tAngle > 255) ? (tAngle < 285 || tAngle > 345) ? 8 : 7 : 6 : 5;
        } else {
            return 4;
        }
    }

    /**
     * Codes 1 to 7 give signed multiples of 90; any other code gives 0.
     */
    public static short codeToAngle(byte code) {
        switch (code) {
            case 1:
                return (short) -180;
            case 2:
                return (short) -90;
            case 3:
                return (short) -270;
            case 4:
                return (short) 180;
            case 5:
                return (short) 90;
            case 6:
                return (short) 270;
            case 7:
                return (short) -360;
            default:
                return (short) 0;
        }
    }

    /**
     * For codes 1 to 6 this is the negation of codeToAngle; code 7 gives 0 where codeToAngle gives
     * -360, and any other code gives -360 where codeToAngle gives 0.
     */
    public static short codeToReverseAngle(byte code) {
        switch (code) {
            case 1:
                return (short) 180;
            case 2:
                return (short) 90;
            case 3:
                return (short) 270;
            case 4:
                return (short) -180;
            case 5:
                return (short) -90;
            case 6:
                return (short) -270;
            case 7:
                return (short) 0;
            default:
                return (short) -360;
        }
    }

    /**
     * Builds new points in reverse order with x negated and y kept, leaving the input untouched:
     * [(1,2),(3,4)] becomes [(-3,4),(-1,2)]. The negated x goes through a short cast, so values
     * outside -32768..32767 wrap.
     */
    public static Position[] mirrorPoints(Position[] points) {
        Position[] n = new Position[points.length];
        int l = 0;
        for (int i = n.length - 1; i >= 0; i--) {
            n[l] = new Position();
            n[l].posX = (short) (-points[i].posX);
            n[l].posY = points[i].posY;
            l++;
        }
        return n;
    }

    public static void noOp1() {
    }

    public static void onError() {
    }

    public static void onException() {
    }

    public static void handleError() {
    }

    public static void logError() {
    }

    public static void logWarning() {
    }

    public static void reportError() {
    }

    public static void reportException() {
    }

    public static void reportWarning() {
    }

    public static void debugTrace() {
    }

    public static void errorTrace() {
    }

    public static void trace() {
    }

    /**
     * Clamps to 0..255: 300 becomes 255 and -5 becomes 0.
     */
    public static int clampByte(int val) {
        if (val > 255 || val < 0) {
            val = val > 255 ? 255 : 0;
        }
        return val;
    }

    /**
     * Inverse of hsvToColor: takes channels in 0..255 and writes [h, s, v], each in 0..1, into
     * res, which is reused when given and newly allocated when null. Pure green (0,255,0) gives
     * rc=1, gc=0, bc=1, so h = (2+1-1)/6 = 0.333.
     */
    public static float[] rgbToHsv(int r, int g, int b, float[] res) {
        float h;
        float s;
        if (res == null) {
            res = new float[3];
        }
        int max = r > g ? r : g;
        if (b > max) {
            max = b;
        }
        int min = r < g ? r : g;
        if (b < min) {
            min = b;
        }
        float v = ((float) max) / 255.0f;
        if (max != 0) {
            s = ((float) (max - min)) / ((float) max);
        } else {
            s = 0.0f;
        }
        // A grey (max equal to min) gets hue 0, which also avoids dividing by max - min = 0.
        if (s != 0.0f) {
            float rc = ((float) (max - r)) / ((float) (max - min));
            float gc = ((float) (max - g)) / ((float) (max - min));
            float bc = ((float) (max - b)) / ((float) (max - min));
            if (r == max) {
                h = bc - gc;
            } else if (g == max) {
                h = (2.0f + rc) - bc;
            } else {
                h = (4.0f + gc) - rc;
            }
            h /= 6.0f;
            // A hue computed from the red sector can be negative, for example when blue exceeds
            // green; adding 1 brings it back into 0..1.
            if (h < 0.0f) {
                h += 1.0f;
            }
        } else {
            h = 0.0f;
        }
        res[0] = h;
        res[1] = s;
        res[2] = v;
        return res;
    }

    /**
     * For a non-negative val and a positive divisor this rounds up: 7 and 2 give 3 + 1 = 4, while
     * 6 and 2 give 3. A zero divisor throws ArithmeticException.
     */
    public static int ceilDivide(int val, int divisor) {
        return (val / divisor) + (val % divisor != 0 ? 1 : 0);
    }

    /**
     * An interrupt ends the sleep early; the exception is swallowed, so callers cannot tell the
     * sleep was cut short.
     */
    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    // Groups the digits of a numeric string in threes with '.'; anything else is returned unchanged
    public static String formatNumber(String t) {
        try {
            // Used only as a check: text that is empty, not numeric or outside the long range
            // fails here and comes back untouched.
            Long.parseLong(t);
        } catch (Exception e) {
            return t;
        }
        String sign = "";
        if (t.charAt(0) == '-') {
            sign = "-";
            t = t.substring(1);
        }
        String result = "";
        // Walks from the right and puts a dot before every third digit: "-1234567" loses its sign,
        // gets dots at positions 3 and 6 to become "1.234.567", then gets the sign back as
        // "-1.234.567".
        for (int i = t.length() - 1; i >= 0; i--) {
            int position = (t.length() - 1) - i;
            if (position % 3 == 0 && position > 0) {
                result = t.charAt(i) + "." + result;
            } else {
                result = t.charAt(i) + result;
            }
        }
        return sign + result;
    }

    public static String formatInt(int ii) {
        return formatNumber("" + ii);
    }

    public static String formatLong(long l) {
        return formatNumber("" + l);
    }

    /**
     * Writes the image to the external path from PixmapUtil.resourcePath, then reads the same file
     * back and passes its bytes with the name to a_2.a. Both steps get the same cached handle, and
     * any failure is swallowed.
     */
    public static void savePng(String strName, ImageBuffer strBuffer) {
        try {
            PixmapIO.writePNG(getExternalFile(PixmapUtil.resourcePath(strName)), strBuffer.getPixmap());
            a_2.a(strName, getExternalFile(PixmapUtil.resourcePath(strName)).readBytes());
        } catch (Exception e) {
        }
    }

    public static void noOp2() {
    }

    /**
     * Caches are cleared first and initialized is set false. The display stage and viewport are
     * rebuilt before their width and height are read, so GameData receives the new size. One try
     * covers every step, so an exception silently skips all the steps after it.
     */
    public static void resetGameState() {
        try {
            SpriteCache.clearClient();
            SpriteCache.clearCharCaches();
            SpriteCache.clearTreeCaches();
            a_2.b(GameApp.imageCache);
            a_2.b(GameApp.mapCache);
            a_2.b(GameApp.iconCache);
            a_2.b(GameApp.effectCache);
            GameApp.initialized = false;
            GameApp app = GameApp.getInstance();
            app.display.rebuildStage();
            app.display.updateViewport();
            GameData.getInstance().setScreenSize(0, app.display.getWidth(), app.display.getHeight());
            Trig.getInstance().clear();
        } catch (Exception e) {
        }
    }

    /**
     * Appends in order; a and add must be different vectors, because add.size() is read again on
     * each pass.
     */
    public static void appendAll(Vector a, Vector add) {
        for (int i = 0; i < add.size(); i++) {
            a.addElement(add.elementAt(i));
        }
    }

    /**
     * Writes each segment's line as A*x + B*y = C and solves them by Cramer's rule in int
     * arithmetic, so the point is truncated. Parallel or collinear segments (det 0) give null. For
     * (0,0)-(4,4) and (0,4)-(4,0), det = -32 and both coordinates come out as -64 / -32 = 2,
     * giving (2,2).
     */
    public static Position intersectSegments(Position pa0, Position pa1, Position pb0, Position pb1) {
        int pX;
        int pY;
        int A1 = pa1.posY - pa0.posY;
        int B1 = -(pa1.posX - pa0.posX);
        int C1 = (pa0.posX * A1) + (pa0.posY * B1);
        int A2 = pb1.posY - pb0.posY;
        int B2 = -(pb1.posX - pb0.posX);
        int C2 = (pb0.posX * A2) + (pb0.posY * B2);
        int det = (A1 * B2) - (A2 * B1);
        if (det != 0) {
            pX = ((B2 * C1) - (B1 * C2)) / det;
            pY = ((A1 * C2) - (A2 * C1)) / det;
        } else {
            return null;
        }
        int x1 = pa0.posX < pa1.posX ? pa0.posX : pa1.posX;
        int x2 = pa0.posX > pa1.posX ? pa0.posX : pa1.posX;
        int y1 = pa0.posY < pa1.posY ? pa0.posY : pa1.posY;
        int y2 = pa0.posY > pa1.posY ? pa0.posY : pa1.posY;
        int x3 = pb0.posX < pb1.posX ? pb0.posX : pb1.posX;
        int x4 = pb0.posX > pb1.posX ? pb0.posX : pb1.posX;
        int y3 = pb0.posY < pb1.posY ? pb0.posY : pb1.posY;
        int y4 = pb0.posY > pb1.posY ? pb0.posY : pb1.posY;
        // Rejects the point unless it lies, edges included, inside both segments' bounding boxes;
        // the last bound, pY > y4, sits outside the ternary but leads to the same rejection.
        if (((pX < x1 || pX > x2 || pX < x3 || pX > x4 || pY < y1 || pY > y2 || pY < y3) ? 0 : 1) == 0 || pY > y4) {
            return null;
        }
        return Position.of(pX, pY);
    }

    public static void noOp3() {
    }

    /**
     * Divides by 1000 and prints the float: 1500 gives "1.5", and 2000 gives "2.0".
     */
    public static String formatSecondsDecimal(int m) {
        return "" + (((float) m) / 1000.0f);
    }

    /**
     * The first call for a name creates the handle and stores it, and later calls return that same
     * object.
     */
    public static FileHandle getInternalFile(String name) {
        String zName = "internal" + name;
        if (fileHandleCache.get(zName) != null) {
            return (FileHandle) fileHandleCache.get(zName);
        }
        FileHandle res = Gdx.files.internal(name);
        fileHandleCache.put(zName, res);
        return res;
    }

    public static FileHandle getExternalFile(String name) {
        String zName = "external" + name;
        if (fileHandleCache.get(zName) != null) {
            return (FileHandle) fileHandleCache.get(zName);
        }
        FileHandle res = Gdx.files.external(name);
        fileHandleCache.put(zName, res);
        return res;
    }

    /**
     * Saved account names and passwords are kept Base64-coded (UTF-8) in record arr_acc.
     */
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String decode(String text) {
        // Inverse of encode; text that is not valid Base64 makes the decoder throw
        // IllegalArgumentException, which is not caught here.
        return new String(java.util.Base64.getDecoder().decode(text), java.nio.charset.StandardCharsets.UTF_8);
    }

    public static String asIs(String text) {
        return text;
    }

    public static void noOp4() {
    }

    public static String asIsC(String text) {
        return text;
    }

    /**
     * Shares getExternalFile's cache key, but exists() is asked on every call, so only the handle
     * is cached and a file created later is still seen.
     */
    public static boolean externalFileExists(String name) {
        String zName = "external" + name;
        if (fileHandleCache.get(zName) != null) {
            return ((FileHandle) fileHandleCache.get(zName)).exists();
        }
        FileHandle res = Gdx.files.external(name);
        fileHandleCache.put(zName, res);
        return res.exists();
    }

    public static void noOp5() {
    }

    /**
     * Takes epoch milliseconds and formats them as year-month-day hour:minute:second in the
     * default time zone. The Calendar fields are 5 DAY_OF_MONTH, 2 MONTH, 1 YEAR, 11 HOUR_OF_DAY,
     * 12 MINUTE and 13 SECOND; MONTH counts from 0, hence the +1.
     */
    public static String formatDateTime(long mS) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(mS));
        int d = c.get(5);
        int m = c.get(2) + 1;
        int y = c.get(1);
        int h = c.get(11);
        int mn = c.get(12);
        int s = c.get(13);
        // Each field but the year is padded to two digits, so 9:05:03 shows as 09:05:03.
        return y + "-" + (m < 10 ? "0" + m : Integer.valueOf(m)) + "-" + (d < 10 ? "0" + d : Integer.valueOf(d)) + " " + (h < 10 ? "0" + h : Integer.valueOf(h)) + ":" + (mn < 10 ? "0" + mn : Integer.valueOf(mn)) + ":" + (s < 10 ? "0" + s : Integer.valueOf(s));
    }

    /**
     * Codes 1 to 5 return fixed packed colour ints; any other code returns 0.
     */
    public static int colorForCode(int c) {
        switch (c) {
            case 1:
                return -2303742;
            case 2:
                return -16663468;
            case 3:
                return -16744706;
            case 4:
                return -2031616;
            case 5:
                return -4275264;
            default:
                return 0;
        }
    }

    /**
     * Each unit rolls over only when strictly above its limit: 61 gives "01:01", 3660 gives
     * "1h1'", and 86400 stays at 24 hours, giving "24h0'". With more than 24 hours, 90000 gives 1
     * day 1 hour, shown as "1d1h" with the minutes dropped.
     */
    public static String formatDuration(int secs) {
        int hours = 0;
        int mn = 0;
        if (secs > 60) {
            mn = secs / 60;
            secs %= 60;
        }
        if (mn > 60) {
            hours = mn / 60;
            mn %= 60;
        }
        int days = 0;
        if (hours > 24) {
            days = hours / 24;
            hours %= 24;
        }
        String text = "";
        if (days > 0) {
            text = text + days;
            text = (text + "d") + hours;
            return text + "h";
        } else if (hours > 0) {
            text = text + hours;
            text = (text + "h") + mn + "'";
            return text;
        } else {
            text = text + (mn > 9 ? "" + mn : "0" + mn);
            text = text + ":";
            return secs > 9 ? text + secs : text + "0" + secs;
        }
    }

    /**
     * Strictly more than a day uses the day branch, so exactly 86400 falls to the hour branch and
     * prints 24 hours. In the hour branches the seconds left within the hour become minutes: 7320
     * gives 2 hours and 120 seconds, which divides down to 2 minutes.
     */
    public static String formatDurationWords(int secs) {
        int days;
        int hours;
        if (secs > 86400) {
            days = secs / 86400;
            secs %= 86400;
            hours = secs / 3600;
            // A remainder of at most 60 is shown as it is
            int minutes = secs % 3600;
            if (minutes > 60) {
                minutes /= 60;
            }
            if (minutes == 0) {
                return days + Strings.daysLabel + hours + " " + Strings.hoursLabel;
            }
            return days + Strings.daysLabel + hours + " " + Strings.hoursLabel + " " + minutes + " " + Strings.minutesLabel;
        } else if (secs >= 3600) {
            hours = secs / 3600;
            int minutes = secs % 3600;
            if (minutes > 60) {
                minutes /= 60;
            }
            if (minutes == 0) {
                return hours + " " + Strings.hoursLabel;
            }
            return hours + " " + Strings.hoursLabel + " " + minutes + " " + Strings.minutesLabel;
        } else if (secs >= 60) {
            int minutes = secs / 60;
            secs %= 60;
            if (secs == 0) {
                return minutes + " " + Strings.minutesLabel;
            }
            return minutes + " " + Strings.minutesLabel + " " + secs + " " + Strings.secondsLabel;
        } else if (secs >= 0) {
            return (secs % 60) + " " + Strings.secondsLabel;
        } else {
            return "0 " + Strings.secondsLabel;
        }
    }

    /**
     * Splits the time the same way as formatDuration but takes its unit words from Strings: the
     * day branch uses the short labels, and the hour branch uses the full hour and minute labels.
     * Below an hour it falls back to zero-padded mm:ss, so 75 gives "01:15".
     */
    public static String formatDurationLocalized(int secs) {
        int hours = 0;
        int mn = 0;
        if (secs > 60) {
            mn = secs / 60;
            secs %= 60;
        }
        if (mn > 60) {
            hours = mn / 60;
            mn %= 60;
        }
        int days = 0;
        if (hours > 24) {
            days = hours / 24;
            hours %= 24;
        }
        String text = "";
        if (days > 0) {
            text = text + days;
            text = (text + " " + Strings.daysShortLabel) + hours;
            return text + " " + Strings.hoursShortLabel;
        } else if (hours > 0) {
            text = text + hours;
            text = (text + " " + Strings.hoursLabel) + mn;
            return text + " " + Strings.minutesLabel;
        } else {
            text = text + (mn > 9 ? "" + mn : "0" + mn);
            text = text + ":";
            return secs > 9 ? text + secs : text + "0" + secs;
        }
    }

    /**
     * Takes seconds. 3725 leaves 125 seconds past the hour, which divides to 2 minutes, giving
     * "1:02". Between a minute and an hour, 125 gives "2:05"; below a minute, 7 gives "00:07";
     * negative input gives "0".
     */
    public static String formatClock(int value) {
        if (value >= 3600) {
            int hours = value / 3600;
            int minutes = value % 3600;
            if (minutes > 60) {
                minutes /= 60;
            }
            if (minutes == 0) {
                return hours + ":00";
            }
            return hours + ":" + (minutes < 10 ? "0" + minutes : Integer.valueOf(minutes));
        } else if (value >= 60) {
            int minutes = value / 60;
            int seconds = value % 60;
            if (seconds == 0) {
                return minutes + ":00";
            }
            return minutes + ":" + (seconds < 10 ? "0" + seconds : Integer.valueOf(seconds));
        } else if (value >= 0) {
            int seconds = value % 60;
            return "00:" + (seconds < 10 ? "0" + seconds : Integer.valueOf(seconds));
        } else {
            return "0";
        }
    }

    /**
     * True only when the top screen is a PacketHandler whose current sub-screen is none of the
     * four listed types; a null current sub-screen passes every instanceof check as false, so the
     * result is true.
     */
    public static boolean isPlayableScreen() {
        if (GameData.getInstance().getScreen() instanceof PacketHandler) {
            Screen2 s = GameData.getInstance().getScreen().getCurrent();
            if ((s instanceof ScreenManager) || (s instanceof SubMenuScreen) || (s instanceof MenuScreen) || (s instanceof ProgressDialog)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Ids 1 to 5 select one of five string getters on a_2; any other id gives "".
     */
    public static String getAppsFlyerString(int id) {
        switch (id) {
            case 1:
                return a_2.y();
            case 2:
                return a_2.z();
            case 3:
                return a_2.A();
            case 4:
                return a_2.B();
            case 5:
                return a_2.C();
            default:
                return "";
        }
    }
}
