/*
 * Deposit dialog that shows the player's strength as a balance line and takes an amount of up to
 * twelve characters. The amount is sent to the server as a single int in action packet -95. Its
 * only button is the centred submit button with id 100, which is the one hitbox type drawItem acts
 * on. The panel does not close itself after sending.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.screens.StatusEntry;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class DepositPanel extends PlainScreen {
    private StatusEntry amountInput;

    public DepositPanel(ScreenManager manager) {
        this.screenType = 2;
        this.navigator = manager;
        this.showFooter = true;
        resizeAndCenter(220, 125);
        this.amountInput = new StatusEntry(85, 40, 100, "", this, 0, 2, 0);
        this.amountInput.maxLength = 12;
        addItem(this.amountInput);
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
        drawBorderedBox(g, 0, 0, this.width, this.height, 80, 55, 56);
        // The balance text is rebuilt from Player.strength on every paint, so it shows the value
        // current at that frame.
        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.depositBalancePrefix + GameUtil.formatInt(Player.getInstance().strength) + Strings.amountSuffix, 10, 28, 0, -1, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.depositPrompt, 10, 50, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        try {
            switch (hitbox.type) {
                // A failure while building or sending the packet shows depositError and leaves the
                // entry as typed. The outer catch silently drops anything else.
                case 100:
                    try {
                        Packet packet = Packet.createAction((byte) -95);
                        packet.writeInt(this.amountInput.getValue());
                        packet.send();
                        break;
                    } catch (Exception e) {
                        GameData.getInstance().getScreen().showStatus(Strings.depositError, -1);
                        break;
                    }
            }
        } catch (Exception e2) {
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        // Single full-panel hitbox, built in a fresh vector instead of extending the superclass
        // list.
        super.getHitBoxes();
        Vector v = new Vector();
        v.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return v;
    }
}
