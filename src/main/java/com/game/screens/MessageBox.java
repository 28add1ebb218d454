/*
 * A small text box that is scrolled by dragging. The constructor wraps the text to 104 pixels and
 * shows at most eight 13-pixel lines, with the rest reached by scrolling. setText replaces the
 * content with the text split on newlines, at width 185 and 18 pixels per line, and does not cap
 * the height. paint draws every line at the item size of the current scroll view.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;
import com.e.network.FontStyle;

import java.util.Vector;

public final class MessageBox extends ItemGroup {
    private String[] textLines;
    private ScrollView scroll;

    public MessageBox(int x, int y, Screen2 screen, String text) {
        this.parent = screen;
        this.set(x, y);
        this.textLines = FontStyle.splitToArray(FontStyle.defaultStyle, text, 104);
        // With 12 wrapped lines, 8 are visible: the box is 8*13+10 = 114 high, and the scroll view
        // is 104 high over 12 items.
        int visibleLines = this.textLines.length > 8 ? 8 : this.textLines.length;
        this.setSize(120, (this.textLines.length <= 8 ? this.textLines.length : 8) * 13 + 10);
        this.scroll = new ScrollView((byte)1, 0, 5, this.width, visibleLines * 13, 13, this.textLines.length);
    }

    public final void setText(int unusedIndex, String text, int unusedFlag) {
        this.textLines = GameUtil.splitString(text, "\n");
        // There is no eight-line cap here, so 20 lines make the box 370 high.
        this.setSize(185, this.textLines.length * 18 + 10);
        this.scroll = new ScrollView((byte)1, 0, 5, 185, this.textLines.length * 18, 18, this.textLines.length);
    }

    public final void paint(GameCanvas g) {
        drawFramedBoxColored(g, 0, 0, this.width, this.height, 4, -14272183, -12689052);
        this.paintScrollBar(g, this.scroll);

        for(int i = 0; i < this.textLines.length; ++i) {
            // Line spacing follows scroll.itemSize, 13 after the constructor and 18 after setText.
            FontStyle.drawAligned(FontStyle.defaultStyle, g, this.textLines[i], 8, this.scroll.itemSize * i + 5, 0, -1, -16777216);
        }

        this.paintFrame(g);
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y) {
    }

    public final void update() {
        this.scroll.animate();
    }

    public final Vector getHitBoxes() {
        // The text's view takes a drag, which scrolls the lines past the eighth into view.
        Vector hitBoxes = new Vector();
        hitBoxes.addElement(this.scroll.createHitbox(1001, this));
        return hitBoxes;
    }
}
