/*
 * Shows a fixed 220 by 140 panel with one numeric entry field and an OK button, and sends the
 * entered value to the server when OK is pressed. paint draws only the labels and the player's
 * dexterity value; the field and button are added as items in the constructor. Clicks resolve
 * through drawItem, where id 100 builds and sends an action packet.
 */
package com.game.menu;

import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.game.screens.StatusEntry;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class NamePanel2 extends PlainScreen {

    private StatusEntry nameField;

    public NamePanel2(ScreenManager navigator) {
        screenType = 2;
        this.navigator = navigator;
        showFooter = true;
        resizeAndCenter(220, 140);
        nameField = new StatusEntry(110, 45, 100, "", this, 0, 2, 2);
        addItem(nameField);
        // Id 100 is the type drawItem checks before it sends the packet.
        addCenterButton(Strings.okLabel, 100);
    }

    @Override
    public final void handleKey(int state) {}

    @Override
    public final void handleEvent(int type, Object data, Widget source) {}

    @Override
    public final void paint(GameCanvas g) {
        drawBorderedBox(g, 0, 0, width, height, 80, 55, 56);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.namePanelTitle, 9, getRowHeight() + 3, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.namePanelPrompt, 104, getRowHeight() + 25, 1, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.namePanelBalance, 104, getRowHeight() + 65, 1, -1, -16777216);
        // The balance value is the player's dexterity, formatted as an integer with the unit
        // suffix appended.
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().dexterity) + Strings.unitSuffix, 109, getRowHeight() + 65, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 drawobj, int state, int mbutton) {
        switch (drawobj.type) {
            case 100:
                // Any failure while building or sending is swallowed, so a failed send shows
                // nothing to the player.
                try {
                    Packet pkt = Packet.createAction((byte) -88);
                    pkt.writeInt(nameField.getValue());
                    pkt.send();
                }
                catch (Exception e) {}
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        // The superclass list is built but discarded. The panel reports a single box of type 0
        // that covers its whole area, with titleBar as owner.
        super.getHitBoxes();
        Vector boxes = new Vector();
        boxes.addElement(new Hitbox2(0, 0, 0, width, height, titleBar, this));
        return boxes;
    }
}
