/*
 * Shows a message in a 230 by 160 panel: the constructor links the parent as navigator, wraps the
 * text at width 200 with the default font style, and adds one centre button. paint draws the
 * titled panel and, unless isPending is true, the wrapped lines. drawItem goes back when the
 * hitbox has type 100; keys, updates and events are ignored.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class MessageDialog extends PlainScreen {
    private String[] lines;

    public MessageDialog(String message, ScreenManager parent) {
        this.screenType = 1;
        resizeAndCenter(230, 160);
        this.navigator = parent;
        this.lines = FontStyle.splitToArray(FontStyle.defaultStyle, message, 200);
        addCenterButton(Strings.closeLabel, -7);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int orientation) {
        switch (hitbox.type) {
            case 100:
                goBack();
                return;
            default:
                return;
        }
    }

    @Override
    public final void handleEvent(int eventId, Object event, Widget widget) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.noticeTitle, (byte) 2, this.showFooter);
        if (!isPending()) {
            drawOffset(canvas, this.posX + 4, this.posY + getRowHeight());
            for (int i = 0; i < this.lines.length; i++) {
                // Rows are 12 apart and shifted up by half the block's height, so three lines sit
                // at mid - 12, mid and mid + 12, where mid is getContentBottom()/2.
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, this.lines[i], (this.width - 8) / 2,
                        ((getContentBottom() / 2) + 6) + (i * 12) - (this.lines.length * 6), 2, -1, -16777216);
            }
        }
    }
}
