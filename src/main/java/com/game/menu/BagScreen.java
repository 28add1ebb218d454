/*
 * Shows up to sixteen bag items in a grid on the first tab and sends their inventory positions to
 * the server when the confirm button is pressed. Hit boxes from getHitBoxes come back through
 * drawItem by type. Type 5001 opens an item window for the selected grid cell, and type 5002
 * builds and sends the packet. Leaving through onBack puts every slotted item back into the
 * player's inventory at its sortIndex and empties the slot.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;

import java.util.Vector;

public final class BagScreen extends ItemShopPanel {
    /**
     * Null marks an empty slot. Slot i is drawn at the grid cell where columns * row + col equals
     * i. Each item's sortIndex is its inventory position, used both in the packet and when
     * restoring.
     */
    public Item[] bagItems;
    private ActionButton confirmButton;
    private GridScrollView grid;

    public BagScreen(ScreenManager navigator) {
        super(navigator, Strings.mM);
        bagItems = new Item[16];
        confirmButton = addButton(width / 2 - 35, height - 33, Strings.aN, this, 5002, -8);
        addToTab(confirmButton, 0);
        // The row count passed is ceilDivide(bagItems.length, 4), so sixteen slots give 4 rows of
        // four, enough for every slot without a partial row.
        grid = new GridScrollView((byte) 1, 7, getRowHeight() + 3, 128, 128, 32, GameUtil.ceilDivide(bagItems.length, 4), 4);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        super.paint(canvas);
        if (getSelectedTab() != 0) {
            return;
        }

        paintScrollBar(canvas, grid);
        for (int row = 0; row < grid.itemCount; row++) {
            for (int col = 0; col < grid.columns; col++) {
                if (grid.isNearVisible(row)) {
                    // The slot index is columns * row + col, so with four columns, row 2 column 1
                    // is slot 9. A slot is highlighted when its index equals grid.selectedIndex.
                    drawItemSlotPlain(canvas, col * grid.itemSize, row * grid.itemSize, bagItems[grid.columns * row + col], grid.columns * row + col == grid.selectedIndex);
                }
            }
        }

        paintFrame(canvas);
        drawOffset(canvas, posX + 4, posY + getRowHeight());
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.fa, grid.width + 10, 25, 0, -1, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.fb, grid.width + 10, 40, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        // Calls onBack before super.drawItem, so the slotted items are restored first.
        if (getSelectedTab() == getTabCount() && hitbox.type == 0) {
            onBack();
        }

        super.drawItem(hitbox, row, col);
        if (getSelectedTab() != 0) {
            return;
        }

        switch (hitbox.type) {
            case 5001:
                if (hitbox.owner.selectedIndex >= 0)
                    focusedItem = createItemWindowFromGrid(hitbox, this, bagItems[hitbox.owner.selectedIndex]);
                break;
            case 5002:
                try {
                    Packet packet = Packet.createAction((byte) -86);
                    // Items are counted first because the packet carries the count as a byte ahead
                    // of the list.
                    int count = 0;
                    for (int i = 0; i < bagItems.length; i++) {
                        if (bagItems[i] != null) {
                            count++;
                        }
                    }
                    packet.writeByte(count);
                    for (int i = 0; i < bagItems.length; i++) {
                        if (bagItems[i] != null) {
                            // Only positions are sent, in slot order. Items with sortIndex 12 in
                            // slot 0 and 30 in slot 5 give a count of 2, then 12, then 30.
                            packet.writeShort(bagItems[i].sortIndex);
                        }
                    }
                    packet.send();
                } catch (Exception e) {
                    GameUtil.noOp4();
                }
                break;
        }
    }

    @Override
    public final void update() {
        super.update();
        if (getSelectedTab() == 0) {
            grid.animate();
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitboxes = super.getHitBoxes();
        if (getSelectedTab() == 0) {
            hitboxes.addElement(grid.createHitbox(5001, this));
        }
        return hitboxes;
    }

    @Override
    public final void onBack() {
        super.onBack();
        for (int i = 0; i < bagItems.length; i++) {
            if (bagItems[i] != null) {
                Player.getInstance().inventory[bagItems[i].sortIndex] = bagItems[i];
                // Clearing the slot keeps a second onBack from writing the same item again.
                bagItems[i] = null;
            }
        }
    }
}
