/*
 * Shows a 16-cell bag grid on tab 0 next to a text list built from the current PacketHandler slot
 * group, and sends the bag's contents to the server when confirmed. Items sit in bagItems and are
 * tied back to the player's inventory by their sortIndex; onBack puts each one back into that
 * inventory slot. On each update, while the current PacketHandler state has activeIndex at most 10
 * and this page is on top of the screen stack, GameData's session is moved to a spot on the page
 * and then enabled. The spot depends on activeIndex and subState. Grid taps arrive in drawItem as
 * hit type 5001 and the confirm button as 5002.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GridScrollView;
import com.game.bubble.ItemData;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.Strings;
import com.game.bubble.GameUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.app.login.PacketHandler;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class BagPage extends ItemShopPanel {
    /**
     * Sixteen cells, laid out by grid as 4 columns of ceilDivide(16, 4) = 4 rows; a null cell is
     * empty and is skipped when sending or returning items.
     */
    public Item[] bagItems = new Item[16];
    private GridScrollView grid;
    /**
     * Initialised before the constructor body runs, using width and height as the superclass
     * constructor left them; its action 5002 is what drawItem treats as confirm.
     */
    private ActionButton confirmButton = this.addButton(this.width / 2 - 35, this.height - 33, Strings.confirmLabel, this, 5002, -8);

    public BagPage(ScreenManager manager) {
        super(manager, Strings.bagTitles);
        this.addToTab(this.confirmButton, 0);
        // The grid sits at (7, rowHeight + 3), is 128 by 128 pixels and has 32-pixel cells, so
        // four cells fit each way.
        this.grid = new GridScrollView((byte) 1, 7, this.getRowHeight() + 3, 128, 128, 32, GameUtil.ceilDivide(this.bagItems.length, 4), 4);
    }

    @Override
    public final void handleKey(int key) {
    }

    /**
     * On tab 0 the spot depends on whether the bag holds the template. On other tabs it is chosen
     * only when no item window is focused, and it points at the player's inventory cell for the
     * template. If the player owns the template but findItemCell returns null, the old position is
     * kept and the session is still enabled.
     */
    private void showHint(int templateId) {
        if (this.getSelectedTab() == 0) {
            if (this.countOfType(templateId) > 0) {
                // The bag holds the template, so the session goes to the bottom centre of the
                // page, 20 pixels above its lower edge.
                GameData.getInstance().session.setPosition(this.posX + this.width / 2, this.posY + this.height - 20);
            } else {
                GameData.getInstance().session.setPosition(this.posX + 160, this.posY + 10);
            }
            GameData.getInstance().session.enable();
        } else if (this.focusedItem == null) {
            if (Player.getInstance().countItem(templateId) > 0) {
                int[] slotPos = Player.getInstance().findItemCell(templateId);
                if (slotPos != null) {
                    // The found cell is offset by 15 pixels each way from the page origin, plus
                    // another 25 on y.
                    GameData.getInstance().session.setPosition(this.posX + slotPos[0] + 15, this.posY + 25 + slotPos[1] + 15);
                }
            } else {
                GameData.getInstance().session.setPosition(this.posX + 70, this.posY + 10);
            }
            GameData.getInstance().session.enable();
        }
    }

    /**
     * Adds getEnchantLevel over the bag cells whose templateId matches, so an empty bag, or one
     * without that template, gives zero.
     */
    private int countOfType(int templateId) {
        int count = 0;
        for (int i = 0; i < this.bagItems.length; ++i) {
            if (this.bagItems[i] != null && this.bagItems[i].templateId == templateId) {
                count += this.bagItems[i].getEnchantLevel();
            }
        }
        return count;
    }

    @Override
    public final void paint(GameCanvas gc) {
        super.paint(gc);
        if (this.getSelectedTab() == 0) {
            this.paintScrollBar(gc, this.grid);
            // Cell index is row * columns + col; with 4 columns, row 2 col 1 is cell 9. Rows that
            // are not near the visible area are skipped.
            for (int row = 0; row < this.grid.itemCount; ++row) {
                for (int col = 0; col < this.grid.columns; ++col) {
                    if (this.grid.isNearVisible(row)) {
                        this.drawItemSlotPlain(gc, col * this.grid.itemSize, row * this.grid.itemSize, this.bagItems[row * this.grid.columns + col], row * this.grid.columns + col == this.grid.selectedIndex);
                    }
                }
            }
            this.paintFrame(gc);
            this.drawOffset(gc, this.posX + 4, this.posY + this.getRowHeight());
            FontStyle.drawAligned(FontStyle.defaultStyle, gc, Strings.bagHeader, this.grid.width + 10, 25, 0, -1, -16777216);
            int offset = 25;
            ItemData items = PacketHandler.updateCurrent().currentSlotGroup();
            // Once subState has reached the number of extras, every extra of kind 1, 2, 10 or 12
            // is listed; before that only the current slot is shown.
            if (PacketHandler.updateCurrent().subState >= items.extras.size()) {
                for (int i = 0; i < items.extras.size(); ++i) {
                    Portal r = (Portal) items.extras.elementAt(i);
                    boolean lin = r.kind == 1 || r.kind == 2 || r.kind == 12 || r.kind == 10;
                    if (lin) {
                        int tpl = r.getTemplateId();
                        // offset starts at 25 and grows by 15 before each draw, so the lines land
                        // at y 40, 55, 70 and so on, to the right of the grid.
                        FontStyle.drawAligned(FontStyle.defaultStyle, gc, "- " + r.width + " " + GameData.getInstance().items[tpl].name, this.grid.width + 15, offset += 15, 0, -1, -16777216);
                    }
                }
            } else {
                Portal r = PacketHandler.updateCurrent().currentSlot();
                if (r != null) {
                    int tpl = r.getTemplateId();
                    FontStyle.drawAligned(FontStyle.defaultStyle, gc, "- " + r.width + " " + GameData.getInstance().items[tpl].name, this.grid.width + 15, 40, 0, -1, -16777216);
                }
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox2, int arg1, int arg2) {
        // On the tab whose index equals the tab count, hit type 0 first returns the bag items
        // through onBack.
        if (this.getSelectedTab() == this.getTabCount() && hitbox2.type == 0) {
            this.onBack();
        }
        super.drawItem(hitbox2, arg1, arg2);
        if (this.getSelectedTab() == 0) {
            switch (hitbox2.type) {
                case 5002:
                    try {
                        // Packet 10 carries a byte count of filled cells, then one short sortIndex
                        // per filled cell in cell order; with cells 0 and 5 filled, it sends 2
                        // followed by those two sortIndex values.
                        Packet packet = new Packet((byte) 10);
                        int count = 0;
                        for (int j = 0; j < this.bagItems.length; ++j) {
                            if (this.bagItems[j] != null) {
                                ++count;
                            }
                        }
                        packet.writeByte(count);
                        for (int j = 0; j < this.bagItems.length; ++j) {
                            if (this.bagItems[j] != null) {
                                packet.writeShort(this.bagItems[j].sortIndex);
                            }
                        }
                        packet.send();
                    }
                    catch (Exception ex2) {
                        GameUtil.noOp4();
                    }
                    break;
                case 5001:
                    // A negative selectedIndex means no cell was hit, so no item window opens.
                    if (hitbox2.owner.selectedIndex >= 0)
                        this.focusedItem = this.createItemWindowFromGrid(hitbox2, this, this.bagItems[hitbox2.owner.selectedIndex]);
                    break;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        if (this.getSelectedTab() == 0) {
            this.grid.animate();
        }
        // Runs only while this page is the top screen. Each branch pairs an activeIndex with a
        // subState; for example, activeIndex 3 with subState 3 targets template 197.
        if (PacketHandler.updateCurrent().activeIndex <= 10 && this.navigator.screenStack.lastElement().equals(this)) {
            if (PacketHandler.updateCurrent().activeIndex == 0 && PacketHandler.updateCurrent().subState == 2) {
                this.showHint(198);
            } else if (PacketHandler.updateCurrent().activeIndex == 1 && PacketHandler.updateCurrent().subState == 2) {
                this.showHint(199);
            } else if (PacketHandler.updateCurrent().activeIndex == 3 && PacketHandler.updateCurrent().subState == 3) {
                this.showHint(197);
            } else if (PacketHandler.updateCurrent().activeIndex == 6 && PacketHandler.updateCurrent().subState == 3) {
                this.showHint(201);
            } else if (PacketHandler.updateCurrent().activeIndex == 7 && PacketHandler.updateCurrent().subState == 3) {
                // Same placement as showHint for template 207, except that off tab 0 it falls back
                // to the player's cell for template 208 before using the (70, 10) default.
                if (this.getSelectedTab() == 0) {
                    if (this.countOfType(207) > 0) {
                        GameData.getInstance().session.setPosition(this.posX + this.width / 2, this.posY + this.height - 20);
                    } else {
                        GameData.getInstance().session.setPosition(this.posX + 160, this.posY + 10);
                    }
                    GameData.getInstance().session.enable();
                } else if (this.focusedItem == null) {
                    if (Player.getInstance().countItem(207) > 0) {
                        int[] slotPos = Player.getInstance().findItemCell(207);
                        if (slotPos != null) {
                            GameData.getInstance().session.setPosition(this.posX + slotPos[0] + 15, this.posY + 25 + slotPos[1] + 15);
                        }
                    } else if (Player.getInstance().countItem(208) > 0) {
                        int[] slotPos = Player.getInstance().findItemCell(208);
                        if (slotPos != null) {
                            GameData.getInstance().session.setPosition(this.posX + slotPos[0] + 15, this.posY + 25 + slotPos[1] + 15);
                        }
                    } else {
                        GameData.getInstance().session.setPosition(this.posX + 70, this.posY + 10);
                    }
                    GameData.getInstance().session.enable();
                }
            } else if (PacketHandler.updateCurrent().activeIndex == 10) {
                // For activeIndex 10 the template comes from the current slot, and only for
                // subState 1, 3 or 4.
                final Portal r = PacketHandler.updateCurrent().currentSlot();
                if (r != null && (PacketHandler.updateCurrent().subState == 1 || PacketHandler.updateCurrent().subState == 3 || PacketHandler.updateCurrent().subState == 4)) {
                    this.showHint(r.getTemplateId());
                }
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        final Vector bubbles = super.getHitBoxes();
        if (this.getSelectedTab() == 0) {
            // The grid hitbox is added only on tab 0, so other tabs never deliver hit type 5001.
            bubbles.addElement(this.grid.createHitbox(5001, this));
        }
        return bubbles;
    }

    @Override
    public final void onBack() {
        super.onBack();
        // Writes each filled cell back into the player's inventory at its sortIndex and empties
        // the cell, so later paints and confirms see an empty bag.
        for (int i = 0; i < this.bagItems.length; ++i) {
            if (this.bagItems[i] != null) {
                Player.getInstance().inventory[this.bagItems[i].sortIndex] = this.bagItems[i];
                this.bagItems[i] = null;
            }
        }
    }
}
