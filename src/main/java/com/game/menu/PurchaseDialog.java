/*
 * A quantity dialog for buying one item, in which the first positive elemental bonus chooses both
 * the currency icon and the player balance checked against it. update recomputes totalCost = count
 * × getElementBonus() every frame, refreshes the balance text and the canAfford flag, and counts
 * the blink timer down. Under one PacketHandler state it also positions and disables the session
 * widget. OK sends the purchase only when the total is positive and affordable; otherwise it
 * starts a 50-tick blink of the shortage message that paint draws.
 */
package com.game.menu;

import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.game.bubble.GameUtil;
import com.app.login.PacketHandler;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.EventQueue;
import com.ui.ActionButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class PurchaseDialog extends PlainScreen
{
    private Item item;
    /**
     * Icon code passed to drawItemLabel: fire 2, ice 3, poison 0, holy 1, dark 4. It keeps the
     * default 0 when no bonus is positive.
     */
    private byte currency;
    private EventQueue countInput;
    private GridScrollView itemSlot;
    private int totalCost;
    /**
     * Recomputed in every update; paint reads it to show the shortage line.
     */
    private boolean canAfford = true;
    private String costText = "";
    /**
     * Set to 50 by an unaffordable OK press and lowered by one per update until it reaches 0.
     */
    private int blinkTimer = 0;

    public PurchaseDialog(ScreenManager manager, Item item)
    {
        this.screenType = 2;
        this.navigator = manager;
        this.item = item;
        this.showFooter = false;
        // the first non-zero bonus decides which currency the item costs
        if(item.bonusFire > 0)
            this.currency = 2;
        else if(item.bonusIce > 0)
            this.currency = 3;
        else if(item.bonusPoison > 0)
            this.currency = 0;
        else if(item.bonusHoly > 0)
            this.currency = 1;
        else if(item.bonusDark > 0)
            this.currency = 4;

        this.resizeAndCenter(220, 155);
        this.countInput = this.addTextInput(54, 43, 60, "", this, 2);
        // A minimum of 1 with initial text "1" means a fresh dialog prices a single unit.
        this.countInput.setMin(1);
        this.countInput.setText("1");
        this.addItem(this.countInput);
        // Id 1001 lowers the count and id 1002 raises it; drawItem clamps the lower value at the
        // minimum of 1.
        this.addButton(119, 46, "", this, 1001, 58);
        this.addButton(140, 46, "", this, 1002, 57);
        ActionButton okButton;
        (okButton = this.addCenterButton(Strings.labelOk, 1003)).setType(-8);
        okButton.set(okButton.posX - 26, okButton.posY);
        ActionButton cancelButton = this.addCenterButton(Strings.labelCancelBtn, -7);
        cancelButton.setType(-8);
        cancelButton.set(cancelButton.posX + 40, cancelButton.posY);
        // A single 30-pixel cell at (9, 9) holds the item icon and supplies hitbox 1000.
        this.itemSlot = new GridScrollView((byte) 1, 9, 9, 30, 30, 30, 1, 1);
    }

    public final void handleKey(int key) {}

    public final void handleKeyData(int key, Object data) {}

    public final void handleEvent(int id, Object data, Widget source)
    {
    }

    public final void paint(GameCanvas canvas)
    {
        this.drawBorderedBox(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        this.drawItemSlotPlain(canvas, this.itemSlot.posX, this.itemSlot.posY, this.item, false);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.item.getTemplate().name, 44, 15, 0, -1, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelUnitPrice, 44, 30, 0, -10831436, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + this.item.getElementBonus(), 64, 30, 0, -1, -16777216);
        this.drawItemLabel(canvas, 64, 30, "" + this.item.getElementBonus(), this.currency);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelStock, 9, 55, 0, -10831436, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelNeed, 9, 75, 0, -10831436, -16777216);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + this.totalCost, 54, 75, 0, -1, -16777216);
        this.drawItemLabel(canvas, 54, 75, "" + this.totalCost, this.currency);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelTime, 9, 95, 0, -10831436, -16777216);
        // costText is the player's current balance in the chosen currency, drawn next to that
        // currency's icon.
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.costText, 54, 95, 0, -2560, -16777216);
        this.drawItemLabel(canvas, 54, 95, this.costText, this.currency);
        // With the timer idle the shortage line stays visible. While it runs the line shows only
        // when timer % 10 is 6 to 9, four ticks in every ten.
        if(!this.canAfford && (this.blinkTimer == 0 || this.blinkTimer % 10 > 5))
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.labelCurrency + " " + (this.item.bonusFire > 0 ? Strings.labelRarities[0] : (this.item.bonusIce > 0 ? Strings.labelRarities[1] : (this.item.bonusPoison > 0 ? Strings.labelRarities[2] : (this.item.bonusHoly > 0 ? Strings.labelRarities[3] : (this.item.bonusDark > 0 ? Strings.labelRarities[4] : ""))))), 9, 113, 0, -65536, -16777216);

    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        switch(hitbox.type)
        {
            case 1001:
                // Lowering from 1 gives 0, which is then clamped back to the minimum of 1.
                this.countInput.setValue(this.countInput.getValue() - 1);
                if(this.countInput.getValue() < this.countInput.getMin())
                    this.countInput.setValue(this.countInput.getMin());
                break;
            case 1002:
                // Raising the count has no upper limit here; affordability is checked later
                // through totalCost.
                this.countInput.setValue(this.countInput.getValue() + 1);
                break;
            case 1003:
                // A total of zero makes OK do nothing.
                if(this.totalCost > 0)
                {
                    if(!this.canAfford)
                    {
                        // An unaffordable OK starts the blink and sends nothing.
                        this.blinkTimer = 50;
                    }
                    else
                    {
                        try
                        {
                            Packet packet = new Packet((byte) 121);
                            // the shop entry's id, kept where a bag item has its slot (its quantity is drawn on the icon)
                            packet.writeShort(this.item.sortIndex);
                            // Payload: the item short followed by the requested count as a short.
                            packet.writeShort(this.countInput.getValue());
                            packet.send();
                            break;
                        }
                        catch (Exception e)
                        {
                            GameUtil.noOp4();
                            break;
                        }
                    }
                }
                break;
            case 1000:
                // Tapping the icon opens a detail window for the item.
                this.focusedItem = this.createItemWindow(this, 39, 10, 30, this.item);
            default:
                break;
        }
    }

    public final void update()
    {
        this.canAfford = true;
        // For example, 3 units at a price of 40 cost 120. The balance is picked in the same bonus
        // order as the constructor: fire uses dexterity, ice uses wisdom, poison uses strength,
        // holy uses vitality, and dark uses the PacketHandler dark balance.
        this.totalCost = this.countInput.getValue() * this.item.getElementBonus();
        if(this.item.bonusFire > 0)
        {
            this.costText = "" + Player.getInstance().dexterity;
            if(Player.getInstance().dexterity < this.totalCost)
                this.canAfford = false;
        }
        else if(this.item.bonusIce > 0)
        {
            this.costText = "" + Player.getInstance().wisdom;
            if(Player.getInstance().wisdom < this.totalCost)
                this.canAfford = false;
        }
        else if(this.item.bonusPoison > 0)
        {
            this.costText = "" + Player.getInstance().strength;
            if(Player.getInstance().strength < this.totalCost)
                this.canAfford = false;
        }
        else if(this.item.bonusHoly > 0)
        {
            this.costText = "" + Player.getInstance().vitality;
            if(Player.getInstance().vitality < this.totalCost)
                this.canAfford = false;
        }
        else if(this.item.bonusDark > 0)
        {
            this.costText = "" + PacketHandler.getInstance().darkBalance;
            if(PacketHandler.getInstance().darkBalance < this.totalCost)
                this.canAfford = false;
        }

        if(this.blinkTimer > 0)
            --this.blinkTimer;

        // Only when PacketHandler has activeIndex 5 and subState 2. The session widget goes near
        // the bottom of the dialog when the total is at least 3, and otherwise beside the increase
        // button at (140, 46).
        if(PacketHandler.getInstance().activeIndex == 5 && PacketHandler.getInstance().subState == 2)
        {
            if(this.totalCost >= 3)
                GameData.getInstance().session.setPosition(this.posX + 75, this.posY + 140);
            else
                GameData.getInstance().session.setPosition(this.posX + 150, this.posY + 48);

            GameData.getInstance().session.disable();
        }

    }

    public final Vector getHitBoxes()
    {
        super.getHitBoxes();
        Vector hitBoxes;
        (hitBoxes = new Vector()).addElement(this.itemSlot.createHitbox(1000, this));
        // The icon hitbox comes before the full-panel hitbox; the list built by the superclass is
        // discarded.
        hitBoxes.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return hitBoxes;
    }

    public final int getRowHeight()
    {
        // Fixed at 5 for this dialog.
        return 5;
    }
}
