/*
 * A panel with an amount entry and a slider; it shows a price breakdown computed from both and
 * sends them as a request when the centred button (id 100) is hit. The fee line is amount ×
 * (level+1) × 100, so amount 3 at level 1 shows 600. The refund line is (level+1) × 50. paint
 * recomputes these every frame, while update and the event handlers do nothing.
 */
package com.game.menu;

import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.game.screens.StatusEntry;
import com.ui.ListBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.Packet;

import java.util.Vector;

public final class PurchaseScreen extends PlainScreen
{
    private StatusEntry amountInput;
    private ListBox quantitySlider;

    public PurchaseScreen(ScreenManager manager)
    {
        this.screenType = 2;
        this.navigator = manager;
        this.showFooter = true;
        this.resizeAndCenter(260, 200);
        String[] labels = Strings.sliderLabels;
        MessageData sliderData = new MessageData(0, labels);
        this.amountInput = new StatusEntry(90, 25, 100, "", this, 0, 2, 1);
        this.addItem(this.amountInput);
        this.quantitySlider = this.addPanel(90, 70, 100, 5, sliderData, this, 0);
        // The button is labelled cancel, but its id 100 sends the request in drawItem.
        this.addCenterButton(Strings.labelCancel, 100);
    }

    public final void handleKey(int key) {}

    public final void handleEvent(int id, Object data, Widget source) {}

    public final void paint(GameCanvas canvas)
    {
        this.drawBorderedBox(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelPrice, 9, this.getRowHeight() - 15, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelRate, 84, this.getRowHeight() + 5, 1, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelBonus, 84, this.getRowHeight() + 50, 1, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelDiscount, 84, this.getRowHeight() + 70, 1, -1, -16777216);
        // The discount is fixed text rather than a computed value.
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, "50%", 94, this.getRowHeight() + 70, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelTotal, 84, this.getRowHeight() + 90, 1, -1, -16777216);
        // The total line shows the player's vitality, formatted as coins.
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, GameUtil.formatInt(Player.getInstance().vitality) + Strings.suffixCoins, 94, this.getRowHeight() + 90, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelReward, 84, this.getRowHeight() + 110, 1, -1, -16777216);
        // Fee = amount × (level+1) × 100; for example amount 2 at level 0 shows 200.
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelFee + GameUtil.formatInt(this.amountInput.getValue() * ((this.quantitySlider.model).level + 1) * 100) + Strings.suffixCoins, 94, this.getRowHeight() + 110, 0, -1, -16777216);
        // Refund depends only on the slider: level 0 shows 50 and level 3 shows 200.
        FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, Strings.labelRefund + GameUtil.formatInt(((this.quantitySlider.model).level + 1) * 50) + Strings.suffixUnit, 94, this.getRowHeight() + 125, 0, -1, -16777216);
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        switch(hitbox.type)
        {
            case 100:
                try
                {
                    Packet packet = Packet.createAction((byte) -89);
                    // Sends the amount as an int, then (level+1) × 100 as an int; this is the fee
                    // multiplier without the amount, so level 2 sends 300.
                    packet.writeInt(this.amountInput.getValue());
                    packet.writeInt(((this.quantitySlider.model).level + 1) * 100);
                    packet.send();
                    break;
                }
                catch (Exception e)
                {
                }

            default:
                break;
        }
    }

    public final void update() {}

    public final Vector getHitBoxes()
    {
        super.getHitBoxes();
        Vector hitBoxes;
        (hitBoxes = new Vector()).addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return hitBoxes;
    }
}
