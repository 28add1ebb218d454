/*
 * Keeps a fixed table of fourteen text styles, each bound at class load to the bitmap font slot of
 * the same index, and offers static helpers that measure, wrap and draw text through a style's
 * font. Each helper first checks that the style's font loaded; if it did not, the helper draws
 * nothing and returns 0, null or a fixed value. Slot 0 draws through the canvas's own text call
 * after markup tags are stripped, and other slots use the bitmap font. Animated draws take their
 * frame from the shared GameData scaleX counter.
 */
package com.e.network;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.game.bubble.MarkupTag;
import com.game.bubble.GameUtil;
import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;

import java.util.Vector;

public final class FontStyle {

    public static String charset = " 0123456789+-*='\"\\/_?.,ˋˊ~ˀ:;|<>[]{}!@#$%^&*()aáàảãạâấầẩẫậăắằẳẵặbcdđeéèẻẽẹêếềểễệfghiíìỉĩịjklmnoóòỏõọôốồổỗộơớờởỡợpqrstuúùủũụưứừửữựvxyýỳỷỹỵzwAÁÀẢÃẠÂẤẦẨẪẬĂẮẰẲẴẶBCDĐEÉÈẺẼẸÊẾỀỂỄỆFGHIÍÌỈĨỊJKLMNOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢPQRSTUÚÙỦŨỤƯỨỪỬỮỰVXYÝỲỶỸỴZW";
    
    public static FontStyle defaultStyle;
    public static FontStyle boldStyle;
    public static FontStyle italicStyle;
    public static FontStyle underlineStyle;
    
    public static FontStyle emptyStyle;
    
    /**
     * Index into fonts, or -1 while this style's font is not loaded; currentFont treats any
     * out-of-range value as no font.
     */
    private byte fontIndex;
    
    // The real index is assigned only once its font has loaded.
    private FontStyle(byte fontIndex) {
        this.fontIndex = -1;
    }
    
    private final BitmapFont2 currentFont() {
        if(fontIndex >= 0 && fontIndex < fonts.length)
            return fonts[fontIndex];
        return null;
    }
    
    /**
     * Converts the font's line height to scaled units by truncating division, so a line height of
     * 30 with densityScale 2 gives 15.
     */
    public static int getLineCount(FontStyle style) {
        return (isMissing(style) ? 0 : style.currentFont().getLineHeight() / GameData.getInstance().densityScale);
    }
    
    /**
     * Divides the measured width by densityScale and rounds up, so a width of 25 with scale 2
     * gives 12, plus 1 for the remainder, which is 13.
     */
    public static int countTextLines(FontStyle style, java.lang.String text) {
        return (isMissing(style) ? 0 : style.currentFont().measureWidth(text) / GameData.getInstance().densityScale + (style.currentFont().measureWidth(text) % GameData.getInstance().densityScale != 0 ? 1 : 0));
    }
    
    public static int getMaxLines(FontStyle style, java.lang.String[] arr) {
        int maxLines = 0;
        if (!FontStyle.isMissing(style)) {
            for (int i = 0; i < arr.length; i++) {
                if (FontStyle.countTextLines(style, arr[i]) > maxLines) {
                    maxLines = FontStyle.countTextLines(style, arr[i]);
                }
            }
        }
        return maxLines;
    }
    
    
    public static Vector wrapText(FontStyle style, String text, int width) {
        if (FontStyle.isMissing(style)) {
            return null;
        }
        return style.currentFont().wrapText(text, width);
    }
    
    
    
    static {
        // Instantiated for its side effects only; the instance is discarded.
        new BitmapFont();
    }
    /**
     * Parallel to styles: styles[i] uses fonts[i] once that font has loaded. Static initialisers
     * run in textual order, so this array exists before the loop below runs.
     */
    private static BitmapFont2[] fonts = new BitmapFont2[14];
    public static FontStyle[] styles = new FontStyle[14];
    static {
        // Slots 0 to 3 and 13 also get named fields; the other slots are reached only through
        // styles.
        for (int i = 0; i < styles.length; ++i) {
            styles[i] = new FontStyle((byte)-1);
            switch (i)
            {
                case 0:
                    defaultStyle = styles[i];
                    break;
                case 1:
                    boldStyle = styles[i];
                    break;
                case 2:
                    italicStyle = styles[i];
                    break;
                case 3:
                    underlineStyle = styles[i];
                    break;
                case 13:
                    emptyStyle = styles[i];
                    break;
                default:
                    break;
            }
			

            fonts[i] = new BitmapFont2(i);
            if (fonts[i].loadFont()) {
                styles[i].fontIndex = (byte)i;
            } else {
                styles[i].fontIndex = -1;
            }
        }
    }
    
    /**
     * Retries loading every slot and rebinds its style, so a style whose font failed earlier can
     * become usable. An exception ends the pass and leaves the later slots as they were.
     */
    public static void refresh() {
        try
		{
			for (byte i = 0; i < fonts.length; ++i)
			{
				if (fonts[i].loadFont())
				{
					styles[i].fontIndex = i;
				}
				else
				{
					styles[i].fontIndex = -1;
				}
			}
		}
		catch(Exception e)
		{
		}
    }
    
    public static void drawText(GameCanvas g, String str, int x, int y, int anchor, int col){
        if(str == null) str = "";
        // Newlines are removed and the ends trimmed before tags are searched, so the drawn text is
        // a single line.
        str = str.replaceAll("\n", "").trim();
        String strTemp = str;
        GameCanvas.setFontColor(col);
        int idx = 0;
        Vector vColor = new Vector();
        // Strip markup tags from the text, remembering the colour tags.
        do {
            MarkupTag tag = null;
            try{
                tag = BitmapFont2.tagContainedIn(strTemp);
            }
            catch(Exception e) {
                break;
            }
            if (tag == null) break;
            try{
                // replaceAll reads tag.text as a regular expression; the exact, upper-case and
                // lower-case forms are all removed in one pass.
                strTemp = strTemp.replaceAll(tag.text, "");
                strTemp = strTemp.replaceAll(tag.text.toUpperCase(), "");
                strTemp = strTemp.replaceAll(tag.text.toLowerCase(), "");
                if(tag.kind == 0){
                    vColor.add(tag);
                }
            }
            catch(Exception e)
            {
                break;
            }
        } while (++idx <= 500);
        
        // Picks the colour tag whose first occurrence lies furthest into the original text, so
        // with tags at positions 0 and 10 the colour of the tag at 10 wins. With no colour tag,
        // col stays in force, and the whole string is drawn in one colour.
        int colpos = -1;
        for(int z = 0; z < vColor.size(); ++z){
            int newPos = str.indexOf(((MarkupTag)vColor.get(z)).text);
            if(newPos > colpos) {
                GameCanvas.setFontColor(((MarkupTag)vColor.get(z)).color);
                colpos = newPos;
            }
        }
        g.drawText(strTemp, x, y, anchor);
    }
    
    public static void drawAligned(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int color, int arg){
        if (FontStyle.isMissing(style)) {
            return;
        }
        // Slot 0 goes through drawText, which strips tags and sets the canvas colour; the other
        // slots draw through the font's cache and receive arg.
        if(style.fontIndex == 0){
            drawText(g, text, x, y, anchor, color);
        } else {
            style.currentFont().drawCachedText(color, arg , g, text, x, y, anchor);
        }
    }
    
    public static void drawCentered(FontStyle style, ImageBuffer g, String text, int x, int y, int width, int color, int arg){
        if (FontStyle.isMissing(style)) {
            return;
        }
        style.currentFont().drawGlyphRun(color, arg, g, text, x, y, width, true);
    }

    /**
     * Chooses one of three routes: slot 0 goes to drawText, tagged text goes to drawAndMeasure,
     * and plain text goes to drawCachedText, with 0 as the second argument on the last two.
     */
    public static void drawStyled(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int color) {
        if (FontStyle.isMissing(style)) {
            return;
        }
        if(style.fontIndex == 0){
            drawText(g, text, x, y, anchor, color);
        } else if (BitmapFont2.tagContainedIn(text) != null) { // tagged text (a chat bubble's emoticon): drawn through renderLine, which reads the tags
            style.currentFont().drawAndMeasure(color, 0, g, text, x, y, anchor);
        } else {
            style.currentFont().drawCachedText(color, 0, g, text, x, y, anchor);
        }
    }

    public static void drawStyledAt(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int arg, int color) {
        if (FontStyle.isMissing(style)) {
            return;
        }
        if (BitmapFont2.tagContainedIn(text) != null) { // tagged text: drawn through renderLine, which reads the tags
            // arg goes where drawStyled passes the colour, and color goes where drawStyled passes
            // 0.
            style.currentFont().drawAndMeasure(arg, color, g, text, x, y, anchor);
            return;
        }
        style.currentFont().drawCachedText(arg, color, g, text, x, y, anchor);
    }
    
    // Alternates between white and the given colour every half period.
    public static void drawBlinking(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int unused, int color, int unused2, int period) {
        if (FontStyle.isMissing(style)) {
            return;
        }
        // Finds the phase within the period. With period 20, scaleX 47 gives 7, which is under 10,
        // so the given colour draws; scaleX 55 gives 15, so white draws. period must be non-zero,
        // and anchor 2 is used whatever anchor is passed.
        int frame = GameUtil.abs(GameData.getInstance().scaleX % period);
        if(frame >= period / 2){
            if(style.fontIndex == 0){
                drawText(g, text, x, y, 2, 0xFFFFFFFF);
            } else {
                style.currentFont().drawCachedText(0xFFFFFFFF, 0, g, text, x, y, 2);
            }
        } else {
            if(style.fontIndex == 0){
                drawText(g, text, x, y, 2, color);
            } else {
                style.currentFont().drawCachedText(color, 0, g, text, x, y, 2);
            }
        }
    }
    
    public static void drawScrolling(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int transform, int alpha, int option, int fps){
        if (FontStyle.isMissing(style)) {
            return;
        }
        // The start index cycles through the text as scaleX grows: scaleX 100, fps 4 and length 7
        // give 25 % 7 = 4. Empty text or a zero fps throws ArithmeticException.
        int sc = (GameData.getInstance().scaleX / fps) % text.length();
        style.currentFont().drawGlyphAt(transform, alpha, option, sc, g, text, x, y, anchor);
    }
    
    public static void drawAnimated(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int unused, int unused2, int transform, int color, int alpha){
        if (FontStyle.isMissing(style)) {
            return;
        }
        // Cycles the same way with a fixed divisor of 4. Only the text, the position and the
        // transform reach the call; 96, 0 and anchor 2 are fixed.
        int sc = (GameData.getInstance().scaleX / 4) % text.length();
        style.currentFont().drawTransformedText(96, 0, transform, 0, sc, g, text, x, y, 2);
    }
    
    public static Vector splitText(FontStyle style, String text, int width) {
        if (FontStyle.isMissing(style)) {
            return null;
        }
        return style.currentFont().splitLines(text, width);
    }
    
    public static String[] splitToArray(FontStyle style, String text, int width){
        if (FontStyle.isMissing(style)) {
            return null;
        }
        Vector v = style.currentFont().splitLines(text, width);
        String[] ret = new String[v.size()];
        v.copyInto(ret);
        return ret;
    }
    
    /**
     * A null style is dereferenced here and throws NullPointerException instead of counting as
     * missing.
     */
    private static boolean isMissing(FontStyle style) {
        return style.currentFont() == null;
    }
    
    public static int countWrappedLines(FontStyle style, String text) {
        return (isMissing(style) ? 0 : style.currentFont().measureTextWidth(text) / GameData.getInstance().densityScale + (style.currentFont().measureTextWidth(text) % GameData.getInstance().densityScale != 0 ? 1 : 0));
    }
    
    public static int drawMeasured(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int transform, int color) {
        if (FontStyle.isMissing(style)) {
            return transform;
        }
        return style.currentFont().drawAndMeasure(transform, color, g, text, x, y, anchor);
    }    
    
    public static int drawWithShadow(FontStyle style, ImageBuffer g, String text, int x, int y, int anchor, int transform, int color) {
        // Only the text and the position reach the font, with -1, 0xFF000000 and anchor 0 fixed;
        // an unloaded style returns -1.
        return (FontStyle.isMissing(style) ? -1 : style.currentFont().drawStringAligned(-1, 0xFF000000, g, text, x, y, 0));
    }
    
    public static void drawPhased(FontStyle style, GameCanvas g, String text, int x, int y, int anchor, int color, int arg){
        if (FontStyle.isMissing(style)) {
            return;
        }
        // Cycles the start index as drawScrolling does, with arg as the divisor; text must be
        // non-empty and arg non-zero.
        int sc = (GameData.getInstance().scaleX / arg) % text.length();
        style.currentFont().drawTextWithIndex(color, sc, g, text, x, y, 2);
    }
    
    // Splits the words of msg into two lines holding about half of the words each.
    public static String[] splitLines(String msg, int firstWordIndex) {
        Vector v = new Vector();
        // At each space, the text before it becomes a word and msg restarts at that space.
        // Resetting i to 0 lets the loop's increment step past the space.
        for (int i = 0; i < msg.length(); ++i){
            if(msg.charAt(i) == ' '){
                v.addElement(msg.substring(0, i).trim());
                msg = msg.substring(i);
                i = 0;
            }
        }
        v.addElement(msg.trim());
        String[] res = new String[2];
        int line = 0;
        int sz = 0;
        // The first v.size()/2 words fill res[0]. res[1] takes the next half and then every later
        // word, so "a b c d e" gives "a b" and "c d e ". A single word leaves res[1] null.
        for(int i = 0; i < v.size(); ++i){
            if(res[line] == null)
            {
                res[line] = "";
            }
            res[line] += v.elementAt(i).toString() + " ";
            ++sz;
            if (sz == v.size()/2)
            {
                res[line] = res[line].trim();
                ++line;
                if (line >= 2)
                {
                    res[1] += " ";
                    sz = 0;
                    --line;
                } else {
                    sz=0;
                }
            }
        }
        return res;
    }
    
}
