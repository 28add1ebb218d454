/*
 * Runs a three-slot combine panel: slots 0 and 1 hold the pair being combined, and slot 2 holds a
 * third item that gates high upgrade levels. The button calls tryCombine(true), which checks the
 * slots and, if they pass, shows a prompt with id 2001. That confirmation returns through drawItem
 * and calls tryCombine(false), which sends packet 104 with the three sortIndex values. While
 * resultReady is set, combining is refused and paint shows alternate text; selectTab clears the
 * flag along with the slots. onBack returns the slotted items to the inventory.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SkillEffect;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;

import java.util.Vector;

public final class CombineScreen extends ItemShopPanel {
    /**
     * In the shown code this is only reset, by selectTab. While it is true, tryCombine stops at
     * its first check.
     */
    public boolean resultReady;
    /**
     * Drawn centred on slot 1, advanced by update and dropped once it reports expired.
     */
    public SkillEffect effect;
    /**
     * Counts down by one per update and stays at zero.
     */
    private int cooldown;
    /**
     * Index i belongs to slots[i]. Each item's sortIndex is the inventory position sent to the
     * server and used when restoring.
     */
    public Item[] slotItems;
    private GridScrollView[] slots;
    private ActionButton combineButton;

    public CombineScreen(ScreenManager navigator) {
        super(navigator, new String[]{Strings.be});
        slotItems = new Item[3];
        slots = new GridScrollView[3];

        // Slots 0 and 1 sit side by side at x 94 and 174, and slot 2 sits midway at x 134, 45
        // pixels lower. Each slot is a single 30-pixel cell.
        slots[0] = new GridScrollView((byte) 1, 94, getRowHeight() + 20, 30, 30, 30, 1, 1);
        slots[1] = new GridScrollView((byte) 1, 174, getRowHeight() + 20, 30, 30, 30, 1, 1);
        slots[2] = new GridScrollView((byte) 1, 134, getRowHeight() + 65, 30, 30, 30, 1, 1);

        combineButton = addButton(width - 70, height - 33, Strings.be, this, 0, -8);
        addToTab(combineButton, 0);
    }

    /**
     * Clears every slot's selection before setting the chosen one, so paint highlights at most one
     * slot.
     */
    private void selectSlot(ScrollView view, int index) {
        for (int i = 0; i < slots.length; i++) {
            slots[i].selectedIndex = -1;
        }
        view.selectedIndex = index;
    }

    /**
     * Checks run in a fixed order, and the first failure shows its status text and returns, so
     * each refusal reports exactly one reason.
     */
    private void tryCombine(boolean showPrompt) {
        try {
            if (resultReady) {
                GameData.getInstance().getScreen().showStatus(Strings.eL, -2560);
                return;
            }

            if (slotItems[0] == null || slotItems[1] == null || slotItems[2] == null) {
                GameData.getInstance().getScreen().showStatus(Strings.eM, -65536);
                return;
            }

            if (slotItems[0].getTemplate().subtype != slotItems[1].getTemplate().subtype) {
                GameData.getInstance().getScreen().showStatus(Strings.eN, -65536);
                return;
            }

            if (slotItems[0].getTemplate().rarity > slotItems[1].getTemplate().rarity) {
                GameData.getInstance().getScreen().showStatus(Strings.eO, -65536);
                return;
            }

            // The two level checks overlap, and their order decides the message. Level 15 with
            // template 157 fails here. Level 12 with 157 passes both. Level 12 with any id other
            // than 157 or 158 fails the next check.
            if (slotItems[0].upgradeLevel > 14 && slotItems[2].templateId != 158) {
                GameData.getInstance().getScreen().showStatus(Strings.eP, -65536);
                return;
            }

            if (slotItems[0].upgradeLevel > 10 && slotItems[2].templateId != 158 && slotItems[2].templateId != 157) {
                GameData.getInstance().getScreen().showStatus(Strings.eQ, -65536);
                return;
            }

            if (showPrompt) {
                GameData.getInstance().getScreen().showPrompt(Strings.eR, 2001, this);
            } else {
                // Sends the three positions in slot order 0, 1, 2, without the item data.
                Packet request = new Packet((byte) 104);
                request.writeShort(slotItems[0].sortIndex);
                request.writeShort(slotItems[1].sortIndex);
                request.writeShort(slotItems[2].sortIndex);
                request.send();
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void paint(GameCanvas canvas) {
        try {
            // With no tabs, the panel is drawn directly with its own title instead of through
            // super.paint.
            if (getTabCount() <= 0) {
                drawPanel(canvas, posX, posY, width, height, Strings.p, (byte) 2, showFooter);
            } else {
                super.paint(canvas);
            }

            if (isPending() || getSelectedTab() != 0) {
                return;
            }

            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.bf, (width - 8) / 2 + 4, getRowHeight() + 9, 2, -10831436, -16777216);
            drawItemSlotWithText(canvas, slots[0].posX, slots[0].posY, slotItems[0], slots[0].selectedIndex >= 0, Strings.F);
            drawItemSlotWithText(canvas, slots[1].posX, slots[1].posY, slotItems[1], slots[1].selectedIndex >= 0, Strings.F);
            drawItemSlotWithText(canvas, slots[2].posX, slots[2].posY, slotItems[2], slots[2].selectedIndex >= 0, Strings.bs);
            // For non-negative scaleX, scaleX / 3 % 3 cycles through 0, 1 and 2, so the sprite
            // steps between x 142, 141 and 140 as scaleX rises.
            SpriteCache.drawClient(canvas, 95, 0, 142 - GameData.getInstance().scaleX / 3 % 3, getRowHeight() + 25, 20);

            if (slotItems[0] != null) {
                // Upgrade levels are labelled under the two paired slots only.
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "(+" + (int) slotItems[0].upgradeLevel + ")", 101, getRowHeight() + 60, 33, -1, -16777216);
            }
            if (slotItems[1] != null) {
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "(+" + (int) slotItems[1].upgradeLevel + ")", 181, getRowHeight() + 60, 33, -1, -16777216);
            }

            if (resultReady) {
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.eE, 24, getRowHeight() + 108, 0, -2560, -16777216);
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.eF, 24, getRowHeight() + 124, 0, -2560, -16777216);
            } else {
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.eG, 24, getRowHeight() + 108, 0, -1, -16777216);
                FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.eH, 24, getRowHeight() + 124, 0, -1, -16777216);
            }

            if (effect != null) {
                effect.drawAt(canvas, slots[1].posX + slots[1].itemSize / 2, slots[1].posY + slots[1].itemSize / 2);
            }
        } catch (Exception e) {
            // Errors while drawing are printed here rather than thrown to the caller.
            e.printStackTrace();
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        // Runs onBack first when the hit comes on the tab index equal to the tab count, so slotted
        // items are restored before super.drawItem runs.
        if (getSelectedTab() == getTabCount() && hitbox.type == 0) {
            onBack();
        }

        super.drawItem(hitbox, row, col);
        if (getSelectedTab() != 0) {
            return;
        }

        switch (hitbox.type) {
            case 0:
                tryCombine(true);
                break;
            // Types 1001 to 1003 come from getHitBoxes as 1001 + i. An empty slot shows a hint
            // window 32 pixels to its right, and a filled slot shows its item window.
            case 1001:
                selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                if (slotItems[0] == null) {
                    focusedItem = createTextWindow(Strings.eI, this, hitbox.owner.posX + 32, hitbox.owner.posY, 100);
                } else {
                    focusedItem = createItemWindowFromGrid(hitbox, this, slotItems[0]);
                }
                break;
            case 1002:
                selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                if (slotItems[1] == null) {
                    focusedItem = createTextWindow(Strings.eJ, this, hitbox.owner.posX + 32, hitbox.owner.posY, 100);
                } else {
                    focusedItem = createItemWindowFromGrid(hitbox, this, slotItems[1]);
                }
                break;
            case 1003:
                selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                if (slotItems[2] == null) {
                    focusedItem = createTextWindow(Strings.eK, this, hitbox.owner.posX + 32, hitbox.owner.posY, 100);
                } else {
                    focusedItem = createItemWindowFromGrid(hitbox, this, slotItems[2]);
                }
                break;
            // 2001 is the id given to the confirmation prompt, so only a confirmed prompt reaches
            // the send path.
            case 2001:
                tryCombine(false);
                break;
        }
    }

    @Override
    public final void update() {
        try {
            super.update();
            if (getSelectedTab() == 0) {
                for (int i = 0; i < slots.length; i++) {
                    slots[i].animate();
                }
            }

            if (effect != null) {
                effect.update();
                if (effect.isExpired()) {
                    // Dropping the expired effect stops paint from drawing it.
                    effect = null;
                }
            }

            if (cooldown > 0) {
                cooldown--;
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void selectTab(int args) {
        super.selectTab(args);
        if (resultReady) {
            // After a result, changing tab empties all three slots and resets the flag, so the
            // panel starts over.
            resultReady = false;
            for (int i = 0; i < slotItems.length; i++) {
                slotItems[i] = null;
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitboxes = super.getHitBoxes();
        if (getSelectedTab() == 0) {
            for (int i = 0; i < slots.length; i++) {
                hitboxes.addElement(slots[i].createHitbox(1001 + i, this));
            }
        }
        return hitboxes;
    }

    @Override
    public final void onBack() {
        super.onBack();
        // Return the slotted items to the player's inventory
        for (int i = 0; i < slotItems.length; i++) {
            if (slotItems[i] != null) {
                Player.getInstance().inventory[slotItems[i].sortIndex] = slotItems[i];
                slotItems[i] = null;
            }
        }
    }
}
