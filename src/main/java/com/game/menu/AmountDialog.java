/*
 * Modal amount prompt: it shows a numeric entry field, capped at 12 characters, under a prompt
 * built around the level passed in, with an OK button below. Pressing OK (hitbox type 100) reads
 * the field's value and sends it as a single int in an action packet. If that fails, an error
 * status is shown instead. The key, event and update hooks are empty, so input reaches the dialog
 * only through drawItem and its one full-size hitbox.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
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

public final class AmountDialog extends PlainScreen {
    /**
     * Only used to format the prompt text in paint; it is not sent with the amount.
     */
    private int level;
    private StatusEntry amountPicker;

    public AmountDialog(ScreenManager navigator, int level) {
        this.level = level;
        this.screenType = 2;
        this.navigator = navigator;
        this.showFooter = true;
        this.resizeAndCenter(220, 125);
        this.amountPicker = new StatusEntry(85, 40, 100, "", this, 0, 2, 0);
        this.amountPicker.maxLength = 12;
        this.addItem(this.amountPicker);
        // The id 100 given here is the case drawItem matches to send the amount.
        this.addCenterButton(Strings.okLabel, 100);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget caller) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        this.drawBorderedBox(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.amountPromptPrefix + GameUtil.formatInt(this.level) + Strings.amountPromptSuffix, 10, 28, 0, -1, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.amountHint, 10, 50, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        // The outer catch swallows anything thrown by the inner handler's status call, so a press
        // never lets an exception escape drawItem.
        try {
            switch (hitbox.type) {
                case 100:
                    try {
                        Packet rec = Packet.createAction((byte) -94);
                        // Reading the value and writing it both come before send, so a failure in
                        // either shows the error status and sends nothing.
                        rec.writeInt(this.amountPicker.getValue());
                        rec.send();
                    } catch (Exception e) {
                        GameData.getInstance().getScreen().showStatus(Strings.amountErrorText, -1);
                    }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        super.getHitBoxes();
        Vector boxes = new Vector();
        // A single hitbox covering the whole dialog and carrying the title bar is returned; the
        // list from super is not included.
        boxes.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return boxes;
    }
}
