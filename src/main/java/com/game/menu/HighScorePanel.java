/*
 * Paged score table built from a server response packet. loadEntries parses rows into LabelData
 * entries and sizes a ScrollView to them, paint draws a header strip and one 18-pixel row per
 * entry, and update animates that scroll view. Three bottom buttons share one row: ids 100 and 101
 * push other screens, and 102 sends a bare action packet. loadEntries is public so a later
 * response can refill the panel, and it must run after the buttons exist because it sets their
 * disabled flags.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.LabelData;
import com.game.bubble.ScrollView;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class HighScorePanel extends PlainScreen {
    private ScrollView listView;
    private Vector entries = new Vector();
    private ActionButton leftButton;
    private ActionButton rightButton;

    public HighScorePanel(ScreenManager manager, Packet response) {
        this.screenType = 1;
        this.navigator = manager;
        this.showFooter = false;
        resizeAndCenter(300, 220);
        // The buttons sit 27 above the content bottom offset by the row height. The right one
        // starts at width - 74, which is 226 for this 300-wide panel.
        this.leftButton = addButton(8, getRowHeight() + getContentBottom() - 27, Strings.highScoreLeftButton, this, 100, 15);
        this.leftButton.setSize(60, this.leftButton.height);
        ActionButton middleButton = addButton(71, getRowHeight() + getContentBottom() - 27, Strings.highScoreMiddleButton, this, 101, 15);
        middleButton.setSize(60, middleButton.height);
        this.rightButton = addButton(this.width - 8 + 4 - 70, getRowHeight() + getContentBottom() - 27, Strings.highScoreRightButton, this, 102, 15);
        this.rightButton.setSize(64, middleButton.height);
        loadEntries(response);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.highScoreTitle, (byte) 2, this.showFooter);
        if (!isPending()) {
            drawBorderedBox(g, 4, getRowHeight(), this.width - 8, 28, 4, 55, 56);
            FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.rankHeader, 19, getRowHeight() + 13, 0, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.nameHeader, 59, getRowHeight() + 13, 0, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.firstValueHeader, 129, getRowHeight() + 13, 0, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.secondValueHeader, 209, getRowHeight() + 13, 0, -10831436, -16777216);
            paintScrollBar(g, this.listView);
            for (int i = 0; i < this.entries.size(); i++) {
                LabelData entry = (LabelData) this.entries.get(i);
                // Row y is i*18 + 7, matching the ScrollView item size of 18. The rank shown is
                // the position plus one, so the first entry reads 1.
                FontStyle.drawMeasured(FontStyle.defaultStyle, g, "" + (i + 1), 24, (i * 18) + 7, 2, -1, -16777216);
                FontStyle.drawMeasured(FontStyle.defaultStyle, g, entry.text, 74, (i * 18) + 7, 2, -1, -16777216);
                FontStyle.drawMeasured(FontStyle.defaultStyle, g, GameUtil.formatInt(entry.xPos), 154, (i * 18) + 7, 2, -1, -16777216);
                // Here xPos and yPos carry the two score values, not coordinates; the second value
                // gets a suffix string.
                FontStyle.drawMeasured(FontStyle.defaultStyle, g, GameUtil.formatInt(entry.yPos) + Strings.secondValueSuffix, 229, (i * 18) + 7, 2, -1, -16777216);
            }
            paintFrame(g);
        }
    }

    public final void loadEntries(Packet response) {
        try {
            this.entries.clear();
            boolean hasPrev = response.readBoolean();
            this.leftButton.disabled = !hasPrev;
            // The right button is enabled exactly when the left one is disabled. A true flag
            // enables left and disables right, and false does the reverse.
            this.rightButton.disabled = !this.leftButton.disabled;
            // readByte is signed, so a count of zero or below reads no rows.
            int count = response.readByte();
            for (int i = 0; i < count; i++) {
                LabelData entry = new LabelData();
                entry.text = response.readString();
                entry.xPos = response.readInt();
                entry.yPos = response.readInt();
                // A fourth int per row is read and discarded so the next row starts at the right
                // place in the stream.
                response.readInt();
                this.entries.add(entry);
            }
        } catch (Exception e) {
        }
        // Built outside the try, so the list is still created from whatever rows were read before
        // a parse error.
        this.listView = new ScrollView((byte) 1, 4, getRowHeight() + 30, this.width - 8, 126, 18, this.entries.size());
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        switch (hitbox.type) {
            case 100:
                this.navigator.pushScreen(new PurchaseScreen(this.navigator));
                break;
            case 101:
                this.navigator.pushScreen(new NamePanel2(this.navigator));
                break;
            case 102:
                try {
                    Packet.createAction((byte) -87).send();
                    break;
                } catch (Exception e) {
                    break;
                }
        }
    }

    @Override
    public final void update() {
        this.listView.animate();
    }

    @Override
    public final Vector getHitBoxes() {
        super.getHitBoxes();
        Vector v = new Vector();
        v.addElement(this.listView.createHitbox(1003, this));
        return v;
    }
}
