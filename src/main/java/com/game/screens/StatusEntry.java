/*
 * An input field, at most 8 characters long, that shows its current value under itself with a
 * suffix from Strings.statusNames chosen by kind. Kind 2 maps to suffix 0, 3 to 1, 0 to 2 and 1 to
 * 3; any other kind draws no value line. Inside a VietKeyboard parent only the base field is
 * painted.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.app.screen.VietKeyboard;
import com.game.bubble.GameUtil;
import com.game.bubble.ScrollList;
import com.game.bubble.Strings;
import com.ui.EventQueue;
import com.ui.screen.Screen2;
import com.e.network.FontStyle;

public final class StatusEntry extends EventQueue {
    private byte kind;

    public StatusEntry(int x, int y, int width, String text, Screen2 parent, int unusedValue, int unusedFlag, int kind) {
        super(x, y, width, text, parent, 0, 2);
        this.maxLength = 8;
        this.kind = (byte)kind;
        // The list is inset 5 pixels on the left and leaves 22 more on the right for the label: a
        // field 150 wide gets a list 118 wide.
        this.scrollView = new ScrollList((byte)0, 5, 2, this.width - 10 - 22, this.height - 4, this.width, 0);
    }

    public final void paint(GameCanvas g) {
        super.paint(g);
        if(!(this.parent instanceof VietKeyboard)) {
            // The offset adds the parent's position to the field's own, because the extra drawing
            // is in screen terms.
            this.drawOffset(g, this.parent.posX+this.posX, this.parent.posY+this.posY);
            this.drawItemLabel(g, this.width - 26, 10, "", this.kind);
            PixmapUtil.drawScaled(g, -4, 0, 0, this.height, this.width, 20);
            if(this.kind == 2) {
                // Kinds 2 and 3 draw their value in one colour and kinds 0 and 1 in another,
                // always at y 31 below the field.
                FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(this.getValue()) + " " + Strings.statusNames[0], 5, 31, 0, -2560, -16777216);
            } else if(this.kind == 3) {
                FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(this.getValue()) + " " + Strings.statusNames[1], 5, 31, 0, -2560, -16777216);
            } else if(this.kind == 0) {
                FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(this.getValue()) + " " + Strings.statusNames[2], 5, 31, 0, -3089954, -16777216);
            } else if(this.kind == 1) {
                FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(this.getValue()) + " " + Strings.statusNames[3], 5, 31, 0, -3089954, -16777216);
            }

        }
    }

    public final void update() {
        super.update();
        GameUtil.formatInt(this.getValue());
    }
}
