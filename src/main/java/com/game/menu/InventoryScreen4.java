/*
 * Shows the player's reserve array as a nine-column scrolling grid in the first tab of the shop
 * panel, with a filled-slot counter and a confirm button. The grid is painted, hit-tested and
 * animated only while tab 0 is selected. Tapping a cell opens an item window for the reserve entry
 * at the grid's selected index.
 */
package com.game.menu;

import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.ui.screen.ScreenManager;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class InventoryScreen4 extends ItemShopPanel
{
    private GridScrollView itemGrid;

    public InventoryScreen4(ScreenManager manager)
    {
        super(manager, new String[]{Strings.reserveTitle});
        this.addButton(this.width - 70, this.height - 33, Strings.labelConfirm, this, 0, -8);
        // Row count is ceil(reserve.length / 9), so 20 slots give 3 rows and 27 cells; the grid is
        // 288 pixels wide with 32-pixel cells.
        this.itemGrid = new GridScrollView((byte) 1, 7, this.getRowHeight() + 3, 288, 128, 32, GameUtil.ceilDivide(Player.getInstance().reserve.length, 9), 9);
    }

    public final void handleKey(int key) {}

    public final void paint(GameCanvas canvas)
    {
        super.paint(canvas);
        if(this.getSelectedTab() == 0)
        {
            this.paintScrollBar(canvas, this.itemGrid);
            // Cell index is row*columns + col. Cells past the end of reserve, such as the padding
            // in the last row, are drawn empty with null.
            for(int row = 0; row < this.itemGrid.itemCount; ++row)
                for(int col = 0; col < this.itemGrid.columns; ++col)
                    if(this.itemGrid.isNearVisible(row))
                        this.drawItemSlotPlain(canvas, col * this.itemGrid.itemSize, row * this.itemGrid.itemSize, this.itemGrid.columns * row + col < Player.getInstance().reserve.length ? Player.getInstance().reserve[this.itemGrid.columns * row + col] : null, this.itemGrid.columns * row + col == this.itemGrid.selectedIndex);

            this.paintFrame(canvas);
            this.drawOffset(canvas, this.posX + 4, this.posY + this.getRowHeight());
            // Counts the occupied slots for a "count/total" line, for example 5 filled out of 20
            // shows 5/20.
            int count = 0;
            for(int index = 0; index < Player.getInstance().reserve.length; ++index)
                if(Player.getInstance().reserve[index] != null)
                    ++count;

            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelCount + " " + count + "/" + Player.getInstance().reserve.length, 5, 140, 0, -1, -16777216);
        }

    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        super.drawItem(hitbox, x, y);
        if(this.getSelectedTab() == 0)
            switch(hitbox.type)
            {
                // Type 0 is the confirm button, which was added with id 0 in the constructor.
                case 0:
                    this.requestSpin(1);
                    break;
                case 5001:
                    // The bounds check stops an empty selection (negative) or a padding cell past
                    // the reserve length from opening a window.
                    if(hitbox.owner.selectedIndex >= 0 && hitbox.owner.selectedIndex < Player.getInstance().reserve.length)
                        this.focusedItem = this.createItemWindowFromGrid(hitbox, this, Player.getInstance().reserve[hitbox.owner.selectedIndex]);
                    break;
                case 5002:
                    // Id 5002 opens an item window with no item.
                    this.focusedItem = this.createItemWindowFromGrid(hitbox, this, null);
                default:
                    break;
            }
    }

    public final void update()
    {
        super.update();
        if(this.getSelectedTab() == 0)
            this.itemGrid.animate();

    }

    public final Vector getHitBoxes()
    {
        Vector hitBoxes = super.getHitBoxes();
        if(this.getSelectedTab() == 0)
            hitBoxes.addElement(this.itemGrid.createHitbox(5001, this));

        return hitBoxes;
    }
}
