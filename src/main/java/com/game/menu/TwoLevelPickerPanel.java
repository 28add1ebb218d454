/*
 * Lets the user pick one ItemInfo from the sets in GameData, with a list of set titles on the left
 * and the chosen set's items on the right. The constructor preselects the set and row holding
 * target, if there is one. Clicking an item starts a four-tick delay, and drawItem ignores all
 * hits while it runs. When confirmImmediately was passed, update ends the delay by closing the
 * picker and sending the command with the item. The confirm button does the same once a row is
 * selected.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.Hitbox2;
import com.game.bubble.ItemInfo;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

// Two-level picker: a group list on the left and the items of the chosen group on the right
public final class TwoLevelPickerPanel extends PlainScreen {
    private ScrollView groupList;
    private ScrollView itemList;
    /**
     * Ticks left of the post-click delay; drawItem ignores input while this is above zero.
     */
    private int delayTicks;
    /**
     * When true, the end of the delay confirms the selected item automatically.
     */
    private boolean confirmPending;
    private int selectedGroup;
    private int confirmCommand = 1005;

    public TwoLevelPickerPanel(ItemInfo target, ScreenManager manager, int command, boolean confirmImmediately) {
        this.navigator = manager;
        this.confirmPending = confirmImmediately;
        this.confirmCommand = command;

        resizeAndCenter(290, 198);

        // With a width of 290, each list is (290-8)/2-1 = 140 px wide, and the right one starts at
        // 145; rows are 34 px high, one per set.
        this.groupList = new ScrollView((byte) 1, 4, getRowHeight(), (width - 8) / 2 - 1, 136, 34,
                GameData.getInstance().sets.length);

        // Set 0 is shown first so itemList exists even when target is in no set.
        buildItemList(0);
        addCenterButton(Strings.confirmLabel, -1000);

        // Sets are scanned in order and the first equal item wins; its set is rebuilt, its row is
        // selected and indexed, clamp is called, and the constructor returns.
        for (int g = 0; g < GameData.getInstance().sets.length; g++) {
            ItemInfo[] items = GameData.getInstance().sets[g].items;
            int i = 0;
            while (i < items.length) {
                if (items[i].equals(target)) { buildItemList(g); break; }
                i++;
            }
            if (i < items.length) {
                this.itemList.selectedIndex = i;
                this.itemList.index = i;
                this.itemList.clamp();
                return;
            }
        }
    }

    /**
     * Records the group and replaces the right list with a fresh one sized to that set's item
     * count, with 27 px rows, so the earlier selection is dropped; any exception is swallowed.
     */
    private void buildItemList(int groupIndex) {
        try {
            selectedGroup = groupIndex;
            itemList = new ScrollView((byte) 1, (width - 8) / 2 + 4, getRowHeight(),
                    (width - 8) / 2 - 1, 135, 27,
                    GameData.getInstance().sets[selectedGroup].items.length);
        } catch (Exception ignored) {}
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleEvent(int action, Object ev, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, posX, posY, width, height,
                Strings.pickerTitle, (byte) 2, showFooter);

        if (!isPending()) {
            // For a width of 290, the 1 px lines at x 140 and 141 draw a dark-then-light divider
            // between the lists.
            g.setTint(0x18333F);
            g.fillRect((width - 8) / 2 - 1, getRowHeight(), 1, getContentBottom());
            g.setTint(0x6D767A);
            g.fillRect((width - 8) / 2, getRowHeight(), 1, getContentBottom());

            paintScrollBar(g, groupList);

            // Row i starts at itemSize*i; the selected set gets a sprite marker, and the row at
            // pendingIndex draws its title one pixel right and down.
            for (int i = 0; i < GameData.getInstance().sets.length; i++) {
                if (i == selectedGroup) {
                    SpriteCache.drawClient(g, 13, 0, 5, groupList.itemSize * i + 8, 20);
                }
                if (i == groupList.pendingIndex) {
                    FontStyle.drawStyled(FontStyle.boldStyle,
                            g, GameData.getInstance().sets[i].title, 49, groupList.itemSize * i + 2 + groupList.itemSize / 2, 0, -1);
                } else {
                    FontStyle.drawStyled(FontStyle.boldStyle,
                            g, GameData.getInstance().sets[i].title, 48, groupList.itemSize * i + 1 + groupList.itemSize / 2, 0, -1);
                }
            }

            paintScrollBar(g, itemList);

            for (int i = 0; i < GameData.getInstance().sets[selectedGroup].items.length; i++) {
                // The selected item row gets a fill two pixels shorter than the row, leaving room
                // for the two-line divider at its bottom, inset 15 px on each side.
                if (i == itemList.selectedIndex) {
                    g.setTint(0x2D575F);
                    g.fillRect(0, itemList.itemSize * i, itemList.width, itemList.itemSize - 2);
                }
                if (i == itemList.pendingIndex) {
                    FontStyle.drawStyled(FontStyle.defaultStyle,
                            g, GameData.getInstance().sets[selectedGroup].items[i].name, 16, itemList.itemSize * i + 1 + itemList.itemSize / 2, 0, -1);
                } else {
                    FontStyle.drawStyled(FontStyle.defaultStyle,
                            g, GameData.getInstance().sets[selectedGroup].items[i].name, 15, itemList.itemSize * i + itemList.itemSize / 2, 0, -1);
                }
                g.setTint(0x18333F);
                g.fillRect(15, itemList.itemSize * i + itemList.itemSize - 2, itemList.width - 30, 1);
                g.setTint(0x6D767A);
                g.fillRect(15, itemList.itemSize * i + itemList.itemSize - 1, itemList.width - 30, 1);
            }

            paintFrame(g);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hit, int index, int pad) {
        // Any hit during the delay is dropped, the confirm button included; exceptions from the
        // handlers are swallowed.
        if (delayTicks > 0) return;
        try {
            switch (hit.type) {
            case -1002:
                // Items list: start the delay
                if (hit.owner.selectedIndex >= 0) {
                    // This only starts the delay; update does the confirming, and only when
                    // confirmPending is set.
                    delayTicks = 4;
                }
                break;
            case -1001:
                // Groups list: rebuild the item list for the chosen group
                if (hit.owner.selectedIndex >= 0) {
                    buildItemList(hit.owner.selectedIndex);
                }
                break;
            case -1000:
                // Confirm button
                if (selectedGroup >= 0 && itemList.selectedIndex >= 0) {
                    navigator.handleAction(-7, this, this);
                    navigator.handleEvent(confirmCommand,
                            GameData.getInstance().sets[selectedGroup].items[itemList.selectedIndex], this);
                } else {
                    navigator.showStatus(Strings.noSelectionMessage, -1);
                }
                break;
            default:
                super.drawItem(hit, index, pad);
                break;
            }
        } catch (Exception ignored) {}
    }

    @Override
    public final void update() {
        groupList.animate();
        itemList.animate();
        if (delayTicks > 0) {
            delayTicks--;
            // Only the tick that reaches zero confirms; later ticks skip this block because
            // delayTicks stays at 0.
            if (delayTicks == 0 && confirmPending) {
                navigator.handleAction(-7, this, this);
                navigator.handleEvent(confirmCommand,
                        GameData.getInstance().sets[selectedGroup].items[itemList.selectedIndex], this);
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        boxes.addElement(new Hitbox2(-1001, groupList.posX, groupList.posY,
                groupList.posX + groupList.width, groupList.posY + groupList.height, groupList, this));
        // The item box takes groupList.posY as its top; both lists are built with the same y
        // argument, so the tops match.
        boxes.addElement(new Hitbox2(-1002, itemList.posX, groupList.posY,
                itemList.posX + itemList.width, itemList.posY + itemList.height, itemList, this));
        return boxes;
    }
}
