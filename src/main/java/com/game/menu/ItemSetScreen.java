/*
 * Collects up to 16 items in a staging grid for one server request, where the byte category
 * chooses the request code, the header labels and how the running total is counted. Each staged
 * item keeps its inventory slot in sortIndex. The button with id 5002 sends the item count and
 * those slot indices, plus the slider level for categories 66 to 69. onBack puts every staged item
 * back into its inventory slot and empties the grid. Grid drawing, hitboxes and animation apply
 * only to tab 0.
 */
package com.game.menu;

import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.game.bubble.GameUtil;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.ActionButton;
import com.ui.ListBox;
import com.ui.screen.ScreenManager;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class ItemSetScreen extends ItemShopPanel
{
    /**
     * Public and fixed at 16 slots, so other code places items into it; null marks an empty slot.
     */
    public Item[] stagedItems;
    /**
     * This code handles category values 40, 60, 63, 64, 65 and 66 to 69.
     */
    public byte category;
    private ActionButton confirmButton;
    private GridScrollView itemGrid;
    private ListBox optionSlider;

    public ItemSetScreen(ScreenManager manager, String[] tabs, byte category)
    {
        super(manager, tabs);
        this.stagedItems = new Item[16];
        this.category = category;
        // The button is labelled cancel but has id 5002, which sends the request in drawItem.
        this.confirmButton = this.addButton(this.width / 2 - 35, this.height - 33, Strings.labelCancel, this, 5002, -8);
        this.addToTab(this.confirmButton, 0);
        // 16 slots in 4 columns give ceil(16/4) = 4 rows, a 128 by 128 area with 32-pixel cells.
        this.itemGrid = new GridScrollView((byte) 1, 7, this.getRowHeight() + 3, 128, 128, 32, GameUtil.ceilDivide(this.stagedItems.length, 4), 4);
        // Only categories 66 to 69 create the option slider. For any other category optionSlider
        // stays null and the request has no trailing level byte.
        if(category == 66 || category == 67 || category == 68 || category == 69)
        {
            this.optionSlider = this.addPanel(142, 72, 100, 5, new MessageData(5003, Strings.labelCategory), this, 0);
            this.addToTab(this.optionSlider, 0);
        }

    }

    public final void handleKey(int key) {}

    public final void paint(GameCanvas canvas)
    {
        super.paint(canvas);
        if(this.getSelectedTab() == 0)
        {
            this.paintScrollBar(canvas, this.itemGrid);
            for(int row = 0; row < this.itemGrid.itemCount; ++row)
                for(int col = 0; col < this.itemGrid.columns; ++col)
                    if(this.itemGrid.isNearVisible(row))
                        this.drawItemSlotPlain(canvas, col * this.itemGrid.itemSize, row * this.itemGrid.itemSize, this.stagedItems[this.itemGrid.columns * row + col], this.itemGrid.columns * row + col == this.itemGrid.selectedIndex);

            this.paintFrame(canvas);
            this.drawOffset(canvas, this.posX + 4, this.posY + this.getRowHeight());
            // Category 40 adds each item's bonus points, and categories 60, 63, 64 and 65 add a
            // flat 500 per item, so 3 items give 1500. Other categories keep the total at 0, which
            // hides the total line.
            int total = 0;
            for(int index = 0; index < this.stagedItems.length; ++index)
                if(this.stagedItems[index] != null)
                    if(this.category == 40)
                        total += this.stagedItems[index].computeBonusPoints();
                    else if(this.category == 60 || this.category == 63 || this.category == 64 || this.category == 65)
                        total += 500;

            if(this.category == 60)
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierA, this.itemGrid.width + 10, 10, 0, -1, -16777216);
            else if(this.category == 63)
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierB, this.itemGrid.width + 10, 10, 0, -1, -16777216);
            else if(this.category == 64)
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierC, this.itemGrid.width + 10, 10, 0, -1, -16777216);
            else if(this.category == 65)
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierD, this.itemGrid.width + 10, 10, 0, -1, -16777216);
            else if(this.category == 66 || this.category == 67 || this.category == 68 || this.category == 69)
            {
                // Categories 66 and 67 add a tier label and a limit line with 350 or 200 put in
                // through replaceHash; 68 and 69 show only the capacity label.
                if(this.category == 66)
                {
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierB, this.itemGrid.width + 10, 10, 0, -1, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.replaceHash(Strings.formatLimit, "350"), this.itemGrid.width + 10, 22, 0, -1, -16777216);
                }
                else if(this.category == 67)
                {
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTierA, this.itemGrid.width + 10, 10, 0, -1, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.replaceHash(Strings.formatLimit, "200"), this.itemGrid.width + 10, 22, 0, -1, -16777216);
                }

                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelCapacity, this.itemGrid.width + 10, 34, 0, -1, -16777216);
            }

            // The total is shown only when it is positive, at y 25; category 40 also draws the
            // item label marker of type 5.
            if(total > 0)
                if(this.category == 40)
                {
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelLevelPrefix + total + " ", this.itemGrid.width + 10, 25, 0, -1, -16777216);
                    this.drawItemLabel(canvas, this.itemGrid.width + 10, 25, Strings.labelLevelPrefix + total + " ", (byte) 5);
                }
                else if(this.category == 60)
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelLevelPrefix + total + " " + Strings.labelSuffixA, this.itemGrid.width + 10, 25, 0, -1, -16777216);
                else if(this.category == 63)
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelLevelPrefix + total + " " + Strings.labelSuffixB, this.itemGrid.width + 10, 25, 0, -1, -16777216);
                else if(this.category == 64)
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelLevelPrefix + total + " " + Strings.labelSuffixC, this.itemGrid.width + 10, 25, 0, -1, -16777216);
                else if(this.category == 65)
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelLevelPrefix + total + " " + Strings.labelSuffixD, this.itemGrid.width + 10, 25, 0, -1, -16777216);

        }
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        // A type-0 hit while the selected tab equals the tab count closes through onBack, which
        // returns the staged items. This runs before the superclass handles the same hit.
        if(this.getSelectedTab() == this.getTabCount() && hitbox.type == 0)
            this.onBack();

        super.drawItem(hitbox, x, y);
        if(this.getSelectedTab() == 0)
            switch(hitbox.type)
            {
                case 5001:
                    // A negative selected index means nothing is selected, so no window opens.
                    if(hitbox.owner.selectedIndex >= 0)
                        this.focusedItem = this.createItemWindowFromGrid(hitbox, this, this.stagedItems[hitbox.owner.selectedIndex]);
                    break;
                case 5002:
                    try
                    {
                        Packet packet = null;
                        // Each category has its own request code, except that the four tier
                        // categories 60, 63, 64 and 65 share one.
                        if(this.category == 40)
                            packet = new Packet((byte) -20);
                        else if(this.category == 60 || this.category == 63 || this.category == 64 || this.category == 65)
                            packet = new Packet((byte) -34);
                        else if(this.category == 66)
                            packet = new Packet((byte) -39);
                        else if(this.category == 67)
                            packet = new Packet((byte) -40);
                        else if(this.category == 68)
                            packet = new Packet((byte) -41);
                        else if(this.category == 69)
                            packet = new Packet((byte) -42);

                        // Payload: one byte with the count, then one short per occupied slot in
                        // slot order, then the slider level byte if the slider exists. For
                        // example, items from inventory slots 12 and 30 send 2, 12, 30.
                        int count = 0;
                        int index;
                        for(index = 0; index < this.stagedItems.length; ++index)
                            if(this.stagedItems[index] != null)
                                ++count;

                        packet.writeByte(count);

                        // Empty slots are skipped in the same way as in the count loop, so the
                        // count byte matches the number of shorts that follow.
                        for(index = 0; index < this.stagedItems.length; ++index)
                            if(this.stagedItems[index] != null)
                                packet.writeShort((this.stagedItems[index]).sortIndex);

                        if(this.optionSlider != null)
                            packet.writeByte((this.optionSlider.model).level);

                        packet.send();
                        break;
                    }
                    catch (Exception e)
                    {
                        GameUtil.noOp4();
                        break;
                    }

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

    public final void onBack()
    {
        // The superclass back handling runs first, and then the items are restored.
        super.onBack();

        // put every placed item back into its inventory slot
        for(int index = 0; index < this.stagedItems.length; ++index)
            if(this.stagedItems[index] != null)
            {
                // sortIndex indexes the inventory array directly, so each item returns to the slot
                // it came from; clearing the staging slot stops it from being restored twice.
                Player.getInstance().inventory[(this.stagedItems[index]).sortIndex] = this.stagedItems[index];
                this.stagedItems[index] = null;
            }

    }
}
