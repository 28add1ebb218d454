/*
 * Generic one-field input dialog. The prompt text is wrapped to the panel width, and the caller
 * chooses the submit button's id as messageType. drawItem maps that id to what is sent: 100 and
 * 102 send the field text, 101 sends its numeric value, and 300 sends the text followed by the
 * public value field as a short. Ids 100, 101 and 102 close the dialog after a successful send. Id
 * 300 leaves it open, and a failed send also leaves it open.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.EventQueue;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class MessageSendPanel extends PlainScreen {
    public int value;
    private EventQueue input4;
    private String[] wrappedLines;

    public MessageSendPanel(ScreenManager manager, String title, int maxLength, int messageType) {
        this.screenType = 2;
        this.navigator = manager;
        this.showFooter = true;
        resizeAndCenter(180, 120);
        // The caller's maxLength is passed straight to the typed text input.
        this.input4 = addTextInputTyped(20, 52, 120, "", this, 0, maxLength);
        addItem(this.input4);
        // Wrapped to width - 20, which is 160 for this 180-wide dialog.
        this.wrappedLines = FontStyle.splitToArray(FontStyle.defaultStyle, title, this.width - 20);
        addCenterButton(Strings.submitButton, messageType);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.inputDialogTitle, (byte) 2, true);
        if (!isPending()) {
            for (int i = 0; i < this.wrappedLines.length; i++) {
                // Lines are 12 apart, and the block is shifted up by 6 per line to centre it. With
                // two lines, the offsets from contentBottom/2 + 15 are -12 and 0. x is (width -
                // 8)/2, which is 86 here.
                FontStyle.drawMeasured(FontStyle.defaultStyle, g, this.wrappedLines[i], (this.width - 8) / 2, (getContentBottom() / 2) + 15 + (i * 12) + (-(this.wrappedLines.length * 6)), 2, -1, -16777216);
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        switch (hitbox.type) {
            case 100:
                try {
                    Packet packet = new Packet((byte) -93);
                    packet.writeString(this.input4.getText());
                    packet.send();
                    goBack();
                    break;
                } catch (Exception e) {
                    break;
                }
            case 101:
                try {
                    Packet packet2 = new Packet((byte) -92);
                    packet2.writeInt(this.input4.getValue());
                    packet2.send();
                    goBack();
                    break;
                } catch (Exception e2) {
                    break;
                }
            case 102:
                try {
                    Packet packet3 = Packet.createAction((byte) -92);
                    packet3.writeString(this.input4.getText());
                    packet3.send();
                    goBack();
                    break;
                } catch (Exception e3) {
                    break;
                }
            case 300:
                try {
                    Packet packet4 = new Packet((byte) -33);
                    packet4.writeString(this.input4.getText());
                    // value is only read here, where it is written as a short.
                    packet4.writeShort(this.value);
                    packet4.send();
                    break;
                } catch (Exception e4) {
                    break;
                }
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        // Keeps the superclass hitboxes and adds one covering the whole dialog.
        Vector v = super.getHitBoxes();
        v.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return v;
    }
}
