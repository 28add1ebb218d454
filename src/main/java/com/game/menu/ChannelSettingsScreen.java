/*
 * Shows an on/off panel for eight channel slots whose checkboxes mirror the shared
 * BufferCursor.channel array. In that array an enabled slot holds its own index and a disabled
 * slot holds -1. loadSettings first writes a default pattern, then copies a stored record over it
 * when one of the right length exists. Each toggle or reset writes the array back under the same
 * key and calls BufferCursor.channelsChanged. The checkboxes and the defaults are static, so
 * settings can load before any screen exists; applyToggles skips the boxes until the constructor
 * has built them.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.game.screens.BufferCursor;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;
import com.e.network.FontStyle;

import java.util.Vector;

public final class ChannelSettingsScreen extends PlainScreen
{
    /**
     * Identity table in which slot i holds i; handleEvent reads it to re-enable a slot, so
     * resetDefaults must have filled it before the first toggle event.
     */
    private static byte[] defaultChannels;
    /**
     * Indexed by channel slot, not by creation order, and eight entries long to match
     * BufferCursor.channel.
     */
    private static CheckBox[] channelToggles;

    public ChannelSettingsScreen(ScreenManager manager)
    {
        byte start = 0;
        this.screenType = 2;
        this.showFooter = false;
        this.resizeAndCenter(230, 150);
        this.navigator = manager;
        ActionButton resetButton;
        (resetButton = this.addCenterButton(Strings.labelChannels, 2001)).set(resetButton.posX, resetButton.posY - 5);
        channelToggles = new CheckBox[8];
        // Rows 0 to 2 put slot i in the left column and slot i+4 in the right column at y = 35 +
        // 18*i, giving 35, 53 and 71.
        for(int index = start; index < 4; ++index)
            if(index == 3)
            {
                // On the last row slot 7 takes the left position with the name at index 3, and
                // slot 3 takes the right position with the name at index 7; each event id still
                // equals its array slot.
                channelToggles[7] = this.addButtonAt(27, 89, Strings.channelNames[3], 7);
                channelToggles[3] = this.addButtonAt(117, 89, Strings.channelNames[7], 3);
            }
            else
            {
                channelToggles[index] = this.addButtonAt(27, index * 18 + 35, Strings.channelNames[index], index);
                channelToggles[index + 4] = this.addButtonAt(117, index * 18 + 35, Strings.channelNames[index + 4], index + 4);
            }

        // Refreshes the new boxes, because an earlier static load ran while channelToggles was
        // still null.
        loadSettings();
    }

    public static void loadSettings()
    {
        try
        {
            // Defaults go in first, so a missing record, a failing read or a record of the wrong
            // length leaves the default pattern.
            resetDefaults();
            byte[] stored;
            // A record is copied only when its length matches the array resetDefaults just built
            // (8); any other length is ignored.
            if((stored = com.appsflyer.a_2.f("chanels")) != null && stored.length == BufferCursor.channel.length)
                for(int index = 0; index < stored.length; ++index)
                    BufferCursor.channel[index] = stored[index];
        }
        catch (Exception e)
        {
            GameUtil.noOp4();
        }

        applyToggles();
    }

    private static void resetDefaults()
    {
        byte[] values;
        (values = new byte[8])[0] = 0;
        values[1] = 1;
        values[2] = 2;
        values[3] = 3;
        values[4] = 4;
        values[5] = 5;
        values[6] = 6;
        values[7] = 7;
        defaultChannels = values;
        (values = new byte[8])[0] = 0;
        values[1] = 1;
        values[2] = 2;
        values[3] = -1;
        values[4] = -1;
        values[5] = -1;
        values[6] = -1;
        values[7] = 7;
        BufferCursor.channel = values;
        applyToggles();
    }

    private static void applyToggles()
    {
        try
        {
            // channelToggles stays null until the first screen is built, and each entry is checked
            // for null. A box is ticked exactly when its value is non-negative.
            if(channelToggles != null)
                for(int index = 0; index < BufferCursor.channel.length; ++index)
                    if(channelToggles[index] != null)
                        channelToggles[index].setChecked(BufferCursor.channel[index] >= 0);
        }
        catch (Exception e)
        {
            GameUtil.noOp4();
        }
    }

    private static void saveSettings()
    {
        // Stores the whole array under the same key that loadSettings reads, then signals the
        // change.
        com.appsflyer.a_2.a("chanels", BufferCursor.channel);
        BufferCursor.channelsChanged();
    }

    public final void handleKey(int key) {}

    public final void handleEvent(int id, Object data, Widget source)
    {
        // a disabled channel is stored as -1
        BufferCursor.channel[id] = channelToggles[id].isChecked() ? defaultChannels[id] : -1;
        applyToggles();
        saveSettings();
    }

    public final void paint(GameCanvas canvas)
    {
        this.drawBorderedBox(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.labelSave, 20, 15, 0, -1);
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        switch(hitbox.type)
        {
            case 2001:
                // Reset button 2001 rebuilds both arrays, re-ticks the boxes through resetDefaults
                // and then saves the defaults.
                resetDefaults();
                saveSettings();
                break;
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
