/*
 * A 180 by 120 dialog that picks a quantity for one item and sends it to the server. Minus and
 * plus buttons change a numeric field kept at 1 or more. The confirm button closes the dialog and
 * sends packet 118 with the item and the quantity, and the cancel button uses action -7.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.EventQueue;

import java.util.Vector;

public final class QuantityDialog extends PlainScreen {
    private EventQueue quantityField;
    private Item item;

    public QuantityDialog(ScreenManager manager, Item item) {
        this.screenType = 2;
        this.navigator = manager;
        this.item = item;
        this.showFooter = false;

        resizeAndCenter(180, 120);

        // The field starts at 1 with a minimum of 1; the minus handler also clamps, so decreasing
        // from 1 stays at 1.
        quantityField = addTextInput(54, 43, 60, "", this, 2);
        quantityField.setMin(1);
        quantityField.setText("1");
        addItem(quantityField);

        // Minus button
        addButton(119, 46, "", this, 1001, 58);
        // Plus button
        addButton(140, 46, "", this, 1002, 57);

        // Confirm button
        ActionButton confirmBtn = addCenterButton(Strings.confirmLabel, 1003);
        confirmBtn.setType(-8);
        // Both centre buttons are shifted, confirm 27 px left and cancel 40 px right, so they sit
        // side by side.
        confirmBtn.set(confirmBtn.posX - 27, confirmBtn.posY);

        // Cancel button
        ActionButton cancelBtn = addCenterButton(Strings.cancelLabel, -7);
        cancelBtn.setType(-8);
        cancelBtn.set(cancelBtn.posX + 40, cancelBtn.posY);
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleKeyData(int keyCode, Object data) {
    }

    @Override
    public final void handleEvent(int action, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawBorderedBox(g, 0, 0, width, height, 80, 55, 56);
        FontStyle.drawAligned(FontStyle.underlineStyle, g, Strings.quantityTitle,
                9, 20, 0, -1, 0xFF000000);
        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.quantityHint,
                9, 55, 0, 0xFF5AB9B4, 0xFF000000);
    }

    @Override
    public final void drawItem(Hitbox2 hit, int x, int y) {
        switch (hit.type) {
        case 1001: {
            // e.g. a value of 1 gives 0, which is raised back to 1.
            int val = quantityField.getValue() - 1;
            if (val <= 0) val = 1;
            quantityField.setValue(val);
            break;
        }
        case 1002:
            quantityField.setValue(quantityField.getValue() + 1);
            break;
        case 1003:
            // The dialog is closed before the packet is built, so a failed send still leaves it
            // closed; the exception is caught with no message shown.
            goBack();
            try {
                Packet pkt = new Packet((byte) 118);
                // Two shorts are written: the item's sortIndex, then the quantity.
                pkt.writeShort(item.sortIndex);
                pkt.writeShort(quantityField.getValue());
                pkt.send();
            } catch (Exception e) {
                GameUtil.noOp4();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        super.getHitBoxes();
        Vector boxes = new Vector<>();
        // Only one hit box is returned, spanning the whole dialog with titleBar as its owner; the
        // base list is not used.
        boxes.addElement(new Hitbox2(0, 0, 0, width, height, titleBar, this));
        return boxes;
    }

    @Override
    public final int getRowHeight() {
        return 5;
    }
}
