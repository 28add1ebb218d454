/*
 * Lets the player place one item in the first slot and previews a result derived from it. The
 * preview is a level-0 copy in the second slot, a number shown after levelPrefix, and up to 16
 * items in a 4 by 4 grid. While pending is false, update rebuilds that preview on every frame from
 * the placed item's upgrade level and GameData tables. The close button (action 0) calls submit
 * with a prompt, and the prompt's answer, 2001, sends packet 105 with the item's sortIndex. onBack
 * puts the placed item back into the player's inventory at that sortIndex.
 */
package com.game.menu;

import com.game.bubble.SkillEffect;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import app.graphics.GameCanvas;
import com.ui.screen.ScreenManager;

import java.util.Vector;

public final class EquipPage extends ItemShopPanel {
    /**
     * While true, update leaves the preview as it is and submit only shows a status message;
     * selectTab clears the flag along with bag[1].
     */
    public boolean pending;
    /**
     * Cell 0 holds the placed item and cell 1 the preview that update derives from it.
     */
    public Item[] equipped = new Item[2];
    public Item[] bag = new Item[16];
    /**
     * Cells 0 and 1 are the single-cell slots at x 162 and 242, and cell 2 is the 4 by 4 grid at x
     * 14; each gets hit type 1001 plus its index.
     */
    private GridScrollView[] slots = new GridScrollView[3];
    private ActionButton closeButton;

    /**
     * Set to 1 when the first slot is tapped and to 0 for the other two slots.
     */
    public int mode;
    /**
     * Shown in paint after levelPrefix; update sets it to a third of the summed level-table
     * entries.
     */
    private int selectedIndex;
    /**
     * Drawn centred on the second slot and dropped by update once isExpired reports true.
     */
    public SkillEffect popup;

    public EquipPage(ScreenManager manager) {
        super(manager, new String[]{Strings.titles[3]});
        this.slots[0] = new GridScrollView((byte) 1, 162, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[1] = new GridScrollView((byte) 1, 242, this.getRowHeight() + 20, 30, 30, 30, 1, 1);
        this.slots[2] = new GridScrollView((byte) 1, 14, this.getRowHeight() + 20, 128, 128, 32, 4, 4);
        this.closeButton = this.addButton(this.width - 70, this.height - 33, Strings.titles[3], this, 0, -8);
        this.addToTab(this.closeButton, 0);
    }

    /**
     * Clears the selection in all three slots before setting index on the tapped one, so only that
     * slot keeps a selection after the call.
     */
    private void selectSlot(ScrollView slot, int index) {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].selectedIndex = -1;
        }
        slot.selectedIndex = index;
    }

    /**
     * Checks run in this order: a pending request, then an empty slot, then the confirmation
     * prompt. Only a confirmed call sends packet 105, and the prompt answers with hit type 2001.
     * Any exception goes to GameUtil.onError.
     */
    private void submit(boolean showConfirmation) {
        try {
            if (this.pending) {
                GameData.getInstance().getScreen().showStatus(Strings.msgUnequipped, -1);
            } else if (equipped[0] == null) {
                GameData.getInstance().getScreen().showStatus(Strings.msgNoItem, -65536);
            } else if (showConfirmation) {
                GameData.getInstance().getScreen().showPrompt(Strings.msgConfirmEquip, 2001, this);
            } else {
                Packet packet = new Packet((byte) 105);
                // sortIndex is the inventory slot the item came from, the same index onBack
                // restores it to.
                packet.writeShort(equipped[0].sortIndex);
                packet.send();
            }
        } catch (Exception ex) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void paint(GameCanvas gc) {
        // With no tabs, the plain panel is drawn under panelTitle; the slot contents below still
        // need tab 0 selected and isPending false.
        if (this.getTabCount() <= 0) {
            this.drawPanel(gc, this.posX, this.posY, width, height, Strings.panelTitle, (byte) 2, this.showFooter);
        } else {
            super.paint(gc);
        }
        if (!isPending() && this.getSelectedTab() == 0) {
            FontStyle.drawAligned(FontStyle.defaultStyle, gc, Strings.equipHeader, 14, this.getRowHeight() + 9, 0, -10831436, -16777216);
            this.drawItemSlotWithText(gc, this.slots[0].posX, this.slots[0].posY, this.equipped[0], this.slots[0].selectedIndex >= 0, Strings.slot1Label);
            this.drawItemSlotWithText(gc, this.slots[1].posX, this.slots[1].posY, this.equipped[1], this.slots[1].selectedIndex >= 0, Strings.slot2Label);
            // The sprite's x shifts between 210 and 208 as scaleX changes: scaleX 7 gives 7 / 3 =
            // 2, then 2 % 3 = 2, so x is 208.
            SpriteCache.drawClient(gc, 95, 0, 210 - GameData.getInstance().scaleX / 3 % 3, this.getRowHeight() + 25, 20);
            if (this.equipped[0] != null) {
                // The level and the two stat lines appear only while an item is placed.
                FontStyle.drawAligned(FontStyle.defaultStyle, gc, Strings.levelPrefix + " " + this.selectedIndex, 149, this.getRowHeight() + 108, 0, -30976, -16777216);
                FontStyle.drawAligned(FontStyle.defaultStyle, gc, Strings.statLines[0], 149, this.getRowHeight() + 124, 0, -10831436, -16777216);
                FontStyle.drawAligned(FontStyle.defaultStyle, gc, Strings.statLines[1], 149, this.getRowHeight() + 140, 0, -10831436, -16777216);
            }
            this.paintScrollBar(gc, this.slots[2]);
            for (int row = 0; row < this.slots[2].itemCount; ++row) {
                for (int col = 0; col < this.slots[2].columns; ++col) {
                    // The bag array is read at row * columns + col, one cell per grid position.
                    this.drawItemSlotLabeled(gc, col * this.slots[2].itemSize, row * this.slots[2].itemSize, this.bag[row * this.slots[2].columns + col], row * this.slots[2].itemCount + col == this.slots[2].selectedIndex, Strings.slotBackground);
                }
            }
            this.paintFrame(gc);
            if (this.popup != null) {
                this.popup.drawAt(gc, this.slots[1].posX + this.slots[1].itemSize / 2, this.slots[1].posY + this.slots[1].itemSize / 2);
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        // Hit type 0 on the tab whose index equals the tab count first returns the placed item
        // through onBack.
        if (this.getSelectedTab() == this.getTabCount() && hitbox.type == 0) {
            this.onBack();
        }
        super.drawItem(hitbox, x, y);
        if (this.getSelectedTab() == 0) {
            switch (hitbox.type) {
                // The close button sends action 0, so a tap asks for confirmation instead of
                // sending at once.
                case 0:
                    this.submit(true);
                    break;
                // 2001 is the prompt's answer, registered in submit, and sends without asking
                // again.
                case 2001:
                    this.submit(false);
                    break;
                case 1001:
                    this.mode = 1;
                    this.selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                    this.focusedItem = this.createItemWindowFromGrid(hitbox, this, this.equipped[0]);
                    break;
                case 1002:
                    this.mode = 0;
                    this.selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                    this.focusedItem = this.createItemWindowFromGrid(hitbox, this, this.equipped[1]);
                    break;
                case 1003:
                    this.mode = 0;
                    this.selectSlot(hitbox.owner, hitbox.owner.selectedIndex);
                    this.focusedItem = this.createItemWindowFromGrid(hitbox, this, this.bag[hitbox.owner.selectedIndex]);
                    break;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        if (this.getSelectedTab() == 0) {
            // The preview is cleared and rebuilt on every frame, so a change to equipped[0] shows
            // on the next update.
            if (!this.pending) {
                for (int i = 0; i < this.bag.length; ++i) {
                    this.bag[i] = null;
                }
                if (this.equipped[0] != null) {
                    // Cell 1 gets what copy returns, set to upgrade level 0.
                    this.equipped[1] = this.equipped[0].copy();
                    this.equipped[1].setUpgradeLevel(0);
                    long total = 0L;
                    int level = 0;
                    int lvl = 0;
                    if (this.equipped[0].isWeapon()) {
                        // Entries are summed from upgradeLevel down to 1, so index 0 is never
                        // read: upgrade level 3 adds entries 3, 2 and 1, and level 0 adds nothing.
                        // The pair of tables is picked by isWeapon, then isArmorSlot, then
                        // isAccessory; an item matching none of these leaves both sums at zero.
                        for (lvl = this.equipped[0].upgradeLevel; lvl > 0; --lvl) {
                            level += GameData.getInstance().intTableB[lvl];
                            total += GameData.getInstance().longTableB[lvl];
                        }
                    } else if (this.equipped[0].isArmorSlot()) {
                        for (lvl = this.equipped[0].upgradeLevel; lvl > 0; --lvl) {
                            level += GameData.getInstance().intTableC[lvl];
                            total += GameData.getInstance().longTableC[lvl];
                        }
                    } else if (this.equipped[0].isAccessory()) {
                        for (lvl = this.equipped[0].upgradeLevel; lvl > 0; --lvl) {
                            level += GameData.getInstance().intTableD[lvl];
                            total += GameData.getInstance().longTableD[lvl];
                        }
                    }
                    total /= 3L;
                    // Split a third of the accumulated amount into items, largest value first
                    Vector refunds = new Vector();
                    // Setting ii to the table length makes the scan restart at the last entry
                    // after the decrement, so the same entry can be taken again. With entries 1,
                    // 10, 100 and a total of 210, this yields templates 2, 2 and 1. It stops when
                    // total reaches 0 or no entry fits.
                    for (int ii = GameData.getInstance().longTableA.length - 1; ii >= 0 && total > 0L; --ii) {
                        if (total >= GameData.getInstance().longTableA[ii]) {
                            total -= GameData.getInstance().longTableA[ii];
                            Item item = new Item();
                            item.templateId = ii;
                            item.obtainedTime = -1L;
                            item.equipped = true;
                            refunds.add(item);
                            ii = GameData.getInstance().longTableA.length;
                        }
                    }
                    // At most 16 items reach the bag, and any beyond that are dropped.
                    for (int i = 0; i < refunds.size() && i < this.bag.length; ++i) {
                        this.bag[i] = (Item) refunds.elementAt(i);
                    }
                    // Integer division, so a summed level of 10 shows as 3.
                    this.selectedIndex = level / 3;
                } else {
                    this.equipped[1] = null;
                }
            }
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].animate();
            }
        }
        if (this.popup != null) {
            this.popup.update();
            if (this.popup.isExpired()) {
                this.popup = null;
            }
        }
    }

    @Override
    public final void selectTab(int newIndex) {
        super.selectTab(newIndex);
        // Leaving pending mode clears the flag and empties bag cell 1.
        if (this.pending) {
            this.pending = false;
            this.bag[1] = null;
        }
    }

    @Override
    public final Vector getHitBoxes() {
        final Vector bubbles = super.getHitBoxes();
        if (this.getSelectedTab() == 0) {
            for (int i = 0; i < this.slots.length; ++i) {
                // Hit types 1001..1003 match slots 0..2 and are handled in drawItem.
                bubbles.addElement(this.slots[i].createHitbox(i + 1001, this));
            }
        }
        return bubbles;
    }

    @Override
    public final void onBack() {
        super.onBack();
        // Returns the placed item to its inventory slot so it is not left only on this page.
        if (equipped[0] != null) {
            Player.getInstance().inventory[this.equipped[0].sortIndex] = equipped[0];
            this.equipped[0] = null;
        }
    }
}
