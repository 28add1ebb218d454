/*
 * Modal amount dialog that moves a typed amount from the player's strength value into the
 * leftMoney field of the StorageWindow it was opened for. The constructor lays out one numeric
 * entry and confirm and cancel buttons, whose ids 1001 and 1002 are the hitbox types drawItem
 * dispatches on. On confirm the amount is checked against 1 and against the current strength
 * before anything changes. Only an accepted transfer or cancel closes the panel through goBack.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.screens.StatusEntry;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class BuyAmountPanel extends PlainScreen {
    private StorageWindow item;
    private StatusEntry amountInput;

    public BuyAmountPanel(ScreenManager manager, StorageWindow item2) {
        this.screenType = 2;
        this.navigator = manager;
        this.item = item2;
        this.showFooter = false;
        resizeAndCenter(180, 137);
        this.amountInput = new StatusEntry(10, 45, 100, "", this, 0, 2, 0);
        // At most nine characters, so an all-digit entry stays below 1,000,000,000 and fits an
        // int.
        this.amountInput.maxLength = 9;
        addItem(this.amountInput);
        addButton(26, this.height - 35, Strings.confirmButton, this, 1001, -8);
        addButton(this.width - 86, this.height - 35, Strings.cancelButton, this, 1002, -8);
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
        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.buyAmountPrompt, 10, 30, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        int action = 0;
        switch (hitbox.type) {
            case 1001:
                // A rejection shows a status line and breaks with action still 0, so the panel
                // stays open for another try. With strength 500, entries of 0 or 600 are refused,
                // while 200 leaves strength at 300 and adds 200 to leftMoney.
                if (this.amountInput.getValue() <= 0) {
                    GameData.getInstance().getScreen().showStatus(Strings.amountTooLowMessage, -65536);
                    break;
                } else if (this.amountInput.getValue() > Player.getInstance().strength) {
                    GameData.getInstance().getScreen().showStatus(Strings.amountTooHighMessage, -65536);
                    break;
                } else {
                    Player.getInstance().strength -= this.amountInput.getValue();
                    this.item.leftMoney += this.amountInput.getValue();
                    action = 1;
                    break;
                }
            case 1002:
                action = 1;
                break;
            // Hitbox types other than the two buttons return here without closing the panel.
            default:
                return;
        }
        if (action != 0) {
            goBack();
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        // Returns one hitbox covering the whole panel, in a fresh vector rather than the
        // superclass list.
        super.getHitBoxes();
        Vector v = new Vector();
        v.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return v;
    }
}
