/*
 * Collects a name and a password in two text inputs. When the centre button, hit box type 1001, is
 * pressed, both are sent as strings in one packet. The labels are painted 55 pixels left of the
 * inputs, sharing the fieldX and fieldY anchors.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.EventQueue;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class CredentialsScreen extends PlainScreen {
    private EventQueue nameField;
    private EventQueue passwordField;
    private int fieldX;
    private int fieldY;

    public CredentialsScreen(ScreenManager navigator) {
        this.navigator = navigator;
        resizeAndCenter(210, 125);

        // Both inputs and their labels are placed from these values, and the second input and its
        // label sit 25 pixels lower.
        fieldX = 68;
        fieldY = 35;

        nameField = addTextInput(fieldX, fieldY, 130, "", this, 0);
        passwordField = addTextInput(fieldX, (short) (fieldY + 25), 130, "", this, 0);

        addItem(nameField);
        addCenterButton(Strings.e, 1001);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        drawPanel(canvas, posX, posY, width, height, Strings.X, (byte) 2, true);

        if (isPending()) {
            return;
        }

        // Each label is drawn 10 pixels below its input's top.
        FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.lu[0], fieldX - 55, fieldY + 10, 0, -1);
        FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.Y, fieldX - 55, fieldY + 25 + 10, 0, -1);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        switch (hitbox.type) {
            case 1001:
                // The menu opens before the packet is built, so it opens even if sending throws,
                // and such failures are swallowed.
                navigator.openMenu();
                try {
                    Packet packet = Packet.createAction((byte) -125);
                    packet.writeString(nameField.getText());
                    packet.writeString(passwordField.getText());
                    packet.send();
                } catch (Exception e) {
                    GameUtil.noOp4();
                }
                break;
        }
    }

    @Override
    public final void update() {
    }
}
