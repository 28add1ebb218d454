/*
 * Name entry dialog opened for an InventoryScreen, which is kept in the public owner field.
 * Confirm (id 1001) calls PacketHandler.updateCurrent and then sends the typed name as a trade
 * request, but only when the text is not blank. Cancel (id 1002) closes the dialog. Confirm does
 * not close it, so another name can be tried.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.app.login.PacketHandler;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.EventQueue;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class NamePanel extends PlainScreen {
    public InventoryScreen owner;
    private EventQueue input2;

    public NamePanel(ScreenManager manager, InventoryScreen owner) {
        screenType = 2;
        this.navigator = manager;
        this.showFooter = false;
        this.owner = owner;
        resizeAndCenter(180, 112);
        this.input2 = addTextInput(10, 40, 100, "", this, 0);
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
        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.namePrompt, 10, 25, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        switch (hitbox.type) {
            case 1001:
                try {
                    // Blank or whitespace-only input is ignored without any message. An exception
                    // from either PacketHandler call goes to GameUtil.noOp4.
                    if (this.input2.getText().trim().length() != 0) {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendTradeRequest(this.input2.getText());
                    }
                } catch (Exception e) {
                    GameUtil.noOp4();
                }
                break;
            case 1002:
                goBack();
                break;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        // Returns a fresh vector with only a full-panel hitbox, rather than extending the
        // superclass list.
        super.getHitBoxes();
        Vector v = new Vector();
        v.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return v;
    }
}
