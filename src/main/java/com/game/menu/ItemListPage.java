/*
 * Shows a tabbed list of items, three per row, and opens a PurchaseDialog when a cell's button is
 * tapped. Each cell holds an icon, a requirement line and a buy button. loadTab builds a tab's
 * items, buttons and frames from the current PacketHandler effects list. openTab sends slot select
 * 6 or 7 through PacketHandler when tab 0 or 1 has nothing loaded. Every per-tab array is indexed
 * by tabs.data.level, and tabLoaded marks a tab that has been requested but not yet built; while
 * it is set, only the tab strip takes input and the grid is not painted. Hit types 2000+i and
 * 3000+i address cell i, 1001 switches tabs, and 999 sends action -115.
 */
package com.game.menu;

import com.game.bubble.ChoiceWidget;
import com.game.bubble.DelegatingSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.app.login.PacketHandler;
import com.ui.ActionButton;
import app.graphics.GameCanvas;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class ItemListPage extends PlainScreen {
    /**
     * Its data.level is the current tab index, used by every per-tab array below.
     */
    private ChoiceWidget tabs;
    /**
     * Cell pitch in pixels: three columns of 102 make a 306-pixel-wide grid, and rows are 50
     * apart.
     */
    private int cellWidth;
    private int cellHeight;
    /**
     * The cell whose icon is outlined and whose item window was opened, or -1 for none; cleared on
     * every tap and tab change.
     */
    private int hoverIndex;
    private Item[][] itemsByTab;
    private ActionButton[][] buttonsByTab;
    private ScrollView[][] framesByTab;
    private GridScrollView[] grids;
    /**
     * True from openTab's request until loadTab builds the tab; paint, update and the cell
     * hitboxes are skipped while it is set.
     */
    private boolean[] tabLoaded;
    /**
     * The cell whose purchase dialog was opened last, or -1 otherwise.
     */
    private int selectedIndex;
    private String[] tabNames;

    public ItemListPage(ScreenManager manager) {
        this.cellWidth = 102;
        this.cellHeight = 50;
        this.hoverIndex = -1;
        this.selectedIndex = -1;
        this.tabNames = Strings.tabNames;
        this.navigator = manager;
        this.showFooter = false;
        // The page is 317 by 209 pixels, and the tab strip sits at x 4 spanning width - 8.
        this.resizeAndCenter(317, 209);
        this.tabs = new ChoiceWidget(new MessageData(1001, this.tabNames), 4, this.getRowHeight(), width - 8, 23, 84, this);
        this.itemsByTab = new Item[this.tabNames.length][];
        this.buttonsByTab = new ActionButton[this.tabNames.length][];
        this.framesByTab = new ScrollView[this.tabNames.length][];
        this.grids = new GridScrollView[this.tabNames.length];
        this.tabLoaded = new boolean[this.tabNames.length];
        // loadTab runs before openTab, so tab 0 always has an array here, even an empty one, and
        // openTab sends no request for it.
        this.tabs.selectTab(0);
        this.loadTab(this.tabs.data.level);
        this.openTab();
        this.addButton(width - 60, 32, Strings.exitLabel, this, 999, 524);
    }

    /**
     * Resets both selections. On a tab without items it marks the tab as waiting, and sends slot
     * select 6 or 7 only for tabs 0 and 1; any other tab is marked waiting without a request.
     */
    private void openTab() {
        this.hoverIndex = this.selectedIndex = -1;
        if (this.itemsByTab[this.tabs.data.level] == null) {
            this.tabLoaded[this.tabs.data.level] = true;
            switch (this.tabs.data.level) {
                case 0:
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSlotSelect(6);
                    break;
                case 1:
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSlotSelect(7);
                    break;
            }
        }
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int eventType, Object source, Widget widget) {
    }

    @Override
    public final void paint(GameCanvas g) {
        this.drawPanel(g, this.posX, this.posY, width, height, Strings.pageTitle, (byte) 2, this.showFooter);
        if (!this.isPending()) {
            this.tabs.paint(g);
            if (!this.tabLoaded[this.tabs.data.level]) {
                this.paintScrollBar(g, this.grids[this.tabs.data.level]);
                int index = 0;
                // Rows outside the near-visible range are not drawn, but their cells still advance
                // index, which stays equal to row * 3 + col.
                for (int row = 0; row < this.grids[this.tabs.data.level].itemCount; ++row) {
                    int itemY = row * this.cellHeight;
                    for (int col = 0; col < this.grids[this.tabs.data.level].columns; ++col) {
                        int itemX = col * this.cellWidth;
                        if (this.grids[this.tabs.data.level].isNearVisible(row)) {
                            // Each cell box is 99 by 47 inside its 102 by 50 pitch; the icon sits
                            // at (5, 9) and gets a 28 by 28 outline when hovered.
                            this.drawBorderedBox(g, itemX, itemY, this.cellWidth - 3, 47, 4, 55, 56);
                            this.drawItemSlotPlain(g, itemX + 5, itemY + 9, this.itemsByTab[this.tabs.data.level][index], false);
                            if (this.hoverIndex == index) {
                                g.setTint(-1);
                                g.drawBorder(itemX + 5, itemY + 9, 28, 28);
                            }
                            FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.requirementLabel + " " + this.itemsByTab[this.tabs.data.level][index].getElementBonus(), itemX + 40, itemY + 10, 0, -1);
                            // The current translation is saved, moved to the button's spot for its
                            // paint, and put back so the next cell is drawn from the grid origin.
                            int translateX = g.getTranslateX();
                            int translateY = g.getTranslateY();
                            this.drawOffset(g, this.buttonsByTab[this.tabs.data.level][index].posX + translateX, this.buttonsByTab[this.tabs.data.level][index].posY + translateY);
                            this.buttonsByTab[this.tabs.data.level][index].paint(g);
                            this.drawOffset(g, translateX, translateY);
                        }
                        ++index;
                        // The last row may be partial: with 7 items there are ceilDivide(7, 3) = 3
                        // rows, and drawing stops after cell 6.
                        if (index >= this.buttonsByTab[this.tabs.data.level].length) {
                            break;
                        }
                    }
                    if (index >= this.buttonsByTab[this.tabs.data.level].length) {
                        break;
                    }
                }
                this.paintFrame(g);
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox2, int arg1, int arg2) {
        // Every tap first clears both selections, so only the branch below that matches sets one
        // again.
        this.selectedIndex = this.hoverIndex = -1;
        if (!this.tabLoaded[this.tabs.data.level]) {
            // 3000+ shows the item details, 2000+ opens the purchase dialog
            if (hitbox2.type >= 3000) {
                // The 3000 test comes first because every 3000+ type would also pass the 2000
                // test.
                this.hoverIndex = hitbox2.type - 3000;
                // The window is anchored 30 pixels right of the icon's screen spot. That spot is
                // the button's position less 35 on x and less 9 plus the scroll offset on y,
                // matching the icon's (5, 9) in the cell since 40 - 35 = 5 and 18 - 9 = 9.
                this.focusedItem = this.createItemWindow(this, this.grids[this.tabs.data.level].posX + this.buttonsByTab[this.tabs.data.level][this.hoverIndex].posX - 35 + 30, this.grids[this.tabs.data.level].posY + this.buttonsByTab[this.tabs.data.level][this.hoverIndex].posY - this.grids[this.tabs.data.level].offset - 9, 28, this.itemsByTab[this.tabs.data.level][this.hoverIndex]);
            } else if (hitbox2.type >= 2000) {
                this.selectedIndex = hitbox2.type - 2000;
                navigator.pushScreen(new PurchaseDialog(navigator, this.itemsByTab[this.tabs.data.level][this.selectedIndex]));
            }
        }
        switch (hitbox2.type) {
            case 1001:
                // A negative selectedIndex means the strip was tapped outside any tab.
                if (hitbox2.owner.selectedIndex >= 0) {
                    this.tabs.selectTab(hitbox2.owner.selectedIndex);
                    this.openTab();
                }
                break;
            case 999:
                try {
                    // Exit sends action -115; a send failure goes to GameUtil.noOp4, and in either
                    // case this method does not close the page.
                    Packet.createAction((byte) -115).send();
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
        }
    }

    /**
     * Builds tab index only when the current tab has no items. It makes one cell per entry of the
     * current effects list, in a grid of ceilDivide(n, 3) rows at (7, rowHeight + 25), then clears
     * the waiting flag. Each entry is cast to Item, so any other type throws ClassCastException.
     */
    public final void loadTab(int index) {
        if (this.itemsByTab[this.tabs.data.level] == null) {
            this.tabLoaded[index] = false;
            this.itemsByTab[index] = new Item[PacketHandler.updateCurrent().effects.size()];
            // Passes 306 and 150, three cells each way, with 50 as the item size.
            this.grids[index] = new GridScrollView((byte) 1, 7, this.getRowHeight() + 3 + 22, this.cellWidth * 3, this.cellHeight * 3, this.cellHeight, GameUtil.ceilDivide(this.itemsByTab[index].length, 3), 3);
            this.buttonsByTab[index] = new ActionButton[this.itemsByTab[index].length];
            this.framesByTab[index] = new ScrollView[this.itemsByTab[index].length];
            int count = 0;
            for (int i = 0; i < this.grids[index].itemCount; ++i) {
                int itemY = i * this.cellHeight;
                for (int j = 0; j < this.grids[index].columns; ++j) {
                    int itemX = j * this.cellWidth;
                    this.itemsByTab[index][count] = (Item) PacketHandler.updateCurrent().effects.elementAt(count);
                    // Each buy button sits at (40, 18) inside its cell. Its 1000 action is not
                    // what drawItem reacts to; that comes from the 2000+ hitboxes.
                    this.buttonsByTab[index][count] = new ActionButton(itemX + 40, itemY + 18, "", this, 1000, this.itemsByTab[index][count].getElementCode());
                    // Each frame matches its button's size and is tied to the tab's grid; update
                    // enables the button only while the frame's pendingIndex is not -1.
                    this.framesByTab[index][count] = new DelegatingSprite((byte) 1, 0, 0, this.buttonsByTab[index][count].width, this.buttonsByTab[index][count].height, this.buttonsByTab[index][count].height, 1, this.grids[index]);
                    ++count;
                    if (count >= this.buttonsByTab[index].length) {
                        break;
                    }
                }
                if (count >= this.buttonsByTab[index].length) {
                    break;
                }
            }
        }
    }

    @Override
    public final void update() {
        this.tabs.update();
        // Nothing per cell is animated while the tab waits for data, since its arrays may still be
        // null then.
        if (!this.tabLoaded[this.tabs.data.level]) {
            this.grids[this.tabs.data.level].animate();
            for (int i = 0; i < this.buttonsByTab[this.tabs.data.level].length; ++i) {
                this.buttonsByTab[this.tabs.data.level][i].update();
                this.framesByTab[this.tabs.data.level][i].animate();
                if (this.framesByTab[this.tabs.data.level][i].pendingIndex != -1) {
                    this.buttonsByTab[this.tabs.data.level][i].disabled = false;
                } else {
                    this.buttonsByTab[this.tabs.data.level][i].disabled = true;
                }
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        final Vector bubbles = super.getHitBoxes();
        if (this.tabLoaded[this.tabs.data.level]) {
            bubbles.addElement(this.tabs.getHitBoxes());
        } else {
            for (int i = 0; i < this.buttonsByTab[this.tabs.data.level].length; ++i) {
                // Button positions are relative to the cell, so the grid origin is added and the
                // scroll offset subtracted: a row-1 button at y 68 with offset 60 lands 8 pixels
                // below the grid top.
                int x = this.grids[this.tabs.data.level].posX + this.buttonsByTab[this.tabs.data.level][i].posX;
                int y = this.grids[this.tabs.data.level].posY + this.buttonsByTab[this.tabs.data.level][i].posY - this.grids[this.tabs.data.level].offset;
                // A button gets hitboxes only when both its top-left and bottom-right corners lie
                // inside the grid, so cells partly scrolled out of view cannot be tapped.
                if (GameUtil.pointInRect(this.grids[this.tabs.data.level].posX, this.grids[this.tabs.data.level].posY, this.grids[this.tabs.data.level].posX + this.grids[this.tabs.data.level].width, this.grids[this.tabs.data.level].posY + this.grids[this.tabs.data.level].height, x, y) && GameUtil.pointInRect(this.grids[this.tabs.data.level].posX, this.grids[this.tabs.data.level].posY, this.grids[this.tabs.data.level].posX + this.grids[this.tabs.data.level].width, this.grids[this.tabs.data.level].posY + this.grids[this.tabs.data.level].height, x + this.buttonsByTab[this.tabs.data.level][i].width, y + this.buttonsByTab[this.tabs.data.level][i].height)) {
                    // The frame is moved to the button's screen spot, truncated to short, so its
                    // hitbox follows the scrolling.
                    this.framesByTab[this.tabs.data.level][i].posX = (short) x;
                    this.framesByTab[this.tabs.data.level][i].posY = (short) y;
                    bubbles.addElement(new Hitbox2(i + 2000, this.framesByTab[this.tabs.data.level][i].posX, this.framesByTab[this.tabs.data.level][i].posY, this.framesByTab[this.tabs.data.level][i].posX + this.framesByTab[this.tabs.data.level][i].width, this.framesByTab[this.tabs.data.level][i].posY + this.framesByTab[this.tabs.data.level][i].height, this.framesByTab[this.tabs.data.level][i], this));
                    // The 3000 box covers the 28-pixel icon, which sits 35 pixels left of and 9
                    // pixels above the button.
                    bubbles.addElement(new Hitbox2(i + 3000, x - 35, y - 9, x - 35 + 28, y - 9 + 28, this.grids[this.tabs.data.level], this));
                }
            }
            bubbles.addElement(this.tabs.getHitBoxes());
            // Added after the cell boxes; it covers the whole grid and has the grid as its owner.
            bubbles.addElement(new Hitbox2(1002, this.grids[this.tabs.data.level].posX, this.grids[this.tabs.data.level].posY, this.grids[this.tabs.data.level].posX + this.grids[this.tabs.data.level].width, this.grids[this.tabs.data.level].posY + this.grids[this.tabs.data.level].height, this.grids[this.tabs.data.level], this));
        }
        return bubbles;
    }
}
