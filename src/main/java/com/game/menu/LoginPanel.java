/*
 * Two-field form that sends a name and a short code as two strings in action packet -106 when the
 * centred submit button (id 100) is used. The field labels are drawn relative to getRowHeight so
 * they line up with the inputs at y 40 and 65. The form closes itself from update, not from the
 * send path, once the player has an active mission.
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

public final class LoginPanel extends PlainScreen {
    private EventQueue nameInput;
    private EventQueue passwordInput;

    public LoginPanel(ScreenManager manager) {
        this.screenType = 2;
        this.navigator = manager;
        this.showFooter = true;
        resizeAndCenter(200, 140);
        this.nameInput = addTextInputTyped(80, 40, 100, "", this, 0, 0);
        this.nameInput.maxLength = 12;
        this.passwordInput = addTextInputTyped(80, 65, 100, "", this, 0, 0);
        this.passwordInput.maxLength = 3;
        addCenterButton(Strings.submitButton, 100);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.loginTitle, (byte) 2, true);
        if (!isPending()) {
            FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.loginNameLabel, 10, getRowHeight() + 20, 0, -1, -16777216);
            FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.codeLabel, 10, getRowHeight() + 45, 0, -1, -16777216);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        // Any exception while writing or sending is swallowed, which leaves the form open with its
        // text intact.
        try {
            switch (hitbox.type) {
                case 100:
                    Packet packet = Packet.createAction((byte) -106);
                    packet.writeString(this.nameInput.getText());
                    packet.writeString(this.passwordInput.getText());
                    packet.send();
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checked on every update tick, so the panel closes on the first tick after
     * Player.activeMission becomes non-null, whatever set it.
     */
    @Override
    public final void update() {
        // founded: the server labels the character with its guild (94), and the form has done its part
        if (com.game.bubble.Player.getInstance().activeMission != null)
            goBack();
    }

    @Override
    public final Vector getHitBoxes() {
        // One full-panel hitbox in a fresh vector.
        super.getHitBoxes();
        Vector v = new Vector();
        v.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return v;
    }
}
