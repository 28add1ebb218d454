/*
 * Lists items read from a server packet in a scrollable grid and lets the player inspect them,
 * while the centre button, type 100, sends packet -85. setSelection records a template id and a
 * level, then enables the button. paint blinks a border around each listed item whose templateId
 * and enchant level match those values.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Strings;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.ActionButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class SelectScreen extends PlainScreen {
    private ActionButton actionButton;
    private Item[] listedItems;
    private GridScrollView grid;
    /**
     * Compared with listedItems' templateId, not with a grid position. It stays -1 until
     * setSelection is called.
     */
    private int selectedIndex;
    private int selectedLevel;

    public SelectScreen(ScreenManager navigator, Packet packet) {
        selectedIndex = -1;
        selectedLevel = 0;

        try {
            this.navigator = navigator;
            resizeAndCenter(208, 200);
            showFooter = false;
            actionButton = addCenterButton(Strings.dT, 100);
            // The packet starts with a short item count followed by that many serialised items,
            // and each item gets its list position as sortIndex. Any exception ends construction
            // quietly.
            listedItems = new Item[packet.readShort()];

            for (int i = 0; i < listedItems.length; i++) {
                Item item = new Item();
                item.readFrom(packet);
                item.sortIndex = i;
                listedItems[item.sortIndex] = item;
            }

            grid = new GridScrollView((byte) 1, 9, getRowHeight() + 5, 192, 128, 32, 6, 4);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void handleKey(int key) {
    }

    public final void setSelection(int index, int level) {
        selectedIndex = index;
        selectedLevel = level;
        actionButton.setDisabled(false);
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        drawPanel(canvas, posX, posY, width, height, Strings.fe, (byte) 2, showFooter);
        if (isPending()) {
            return;
        }

        paintScrollBar(canvas, grid);

        // index runs through the cells in drawing order, and cells past the end of the list are
        // drawn empty.
        int index = 0;
        for (int row = 0; row < grid.columns; row++) {
            for (int col = 0; col < grid.itemCount; col++) {
                if (index < listedItems.length) {
                    drawItemSlotWithLevel(canvas, col * grid.itemSize, row * grid.itemSize, listedItems[index], grid.itemCount * row + col == grid.selectedIndex, 0);
                } else {
                    drawItemSlotWithLevel(canvas, col * grid.itemSize, row * grid.itemSize, null, grid.itemCount * row + col == grid.selectedIndex, 0);
                }
                // Blink a highlight around the item matching the current selection
                if (index < listedItems.length && listedItems[index].templateId == selectedIndex && listedItems[index].getEnchantLevel() == selectedLevel && GameData.getInstance().scaleX % 10 > 5) {
                    // scaleX % 10 > 5 holds for remainders 6 to 9, so for non-negative scaleX the
                    // border shows for 4 of every 10 values and blinks.
                    canvas.setTint(-2560);
                    canvas.drawBorder(grid.itemSize * col, grid.itemSize * row, 28, 28);
                }
                index++;
            }
        }

        paintFrame(canvas);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        super.drawItem(hitbox, row, col);
        switch (hitbox.type) {
            case 100:
                try {
                    Packet.createAction((byte) -85).send();
                } catch (Exception ignored) {
                }
                break;
            case 5001:
                // The clicked index is saved before grid.selectedIndex is cleared, because the
                // owner may be the grid itself.
                int selected = hitbox.owner.selectedIndex;
                grid.selectedIndex = -1;
                hitbox.owner.selectedIndex = selected;
                // Only indexes within the list open a window, since grid cells beyond the last
                // item are empty.
                if (hitbox.owner.selectedIndex >= 0 && hitbox.owner.selectedIndex < listedItems.length) {
                    focusedItem = createItemWindowFromGrid(hitbox, this, listedItems[hitbox.owner.selectedIndex]);
                }
                break;
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitboxes = super.getHitBoxes();
        // Registers the grid as hit box type 5001, which drawItem handles.
        hitboxes.addElement(grid.createHitbox(5001, this));
        return hitboxes;
    }
}
