/*
 * A 190x90 panel anchored to the right edge at a given y. It shows the time left on two limits
 * held by the current PacketHandler screen, followed by three fixed labels. It removes itself from
 * its parent once 5 seconds pass without a hitbox event, since each drawItem call restarts that
 * timer.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;

import java.util.Vector;

public final class TimerPanel extends ItemGroup {
    private long startTime;

    public TimerPanel(int y, Screen2 screen) {
        this.parent = screen;
        this.setSize(190, 90);
        this.set(GameData.getInstance().gameWidth - this.width, y);
        this.startTime = GameUtil.now();
    }

    public final void paint(GameCanvas g) {
        drawFramedBoxColored(g, 0, 0, this.width, this.height, 314, -14272183, -12689052);
        SpriteCache.drawClient(g, 366, 0, this.width - 50, 0, 36);
        // All times are in milliseconds: level2 minus the time since elapsed2 is what remains of
        // the first limit.
        long remaining = PacketHandler.updateCurrent().level2 - (GameUtil.now() - PacketHandler.updateCurrent().elapsed2);
        long overrun;
        // time past the first limit is taken from the second one
        if (remaining < 0L) {
            // Worked case: level2 60000 with 70000 elapsed gives -10000, so the overrun is 10000
            // and the first limit shows 0; a counter of 30000 then leaves 20000.
            overrun = 0L - remaining;
            remaining = 0L;
        } else {
            overrun = 0L;
        }

        long extra = PacketHandler.updateCurrent().counter - overrun;
        // The second limit is clamped at zero, like the first.
        long extraShown = extra >= 0L ? extra : 0L;
        // Milliseconds are divided down to whole seconds before formatting, dropping any fraction.
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.remainingLabel + GameUtil.formatDurationWords((int)(remaining / 1000L)), 6, 15, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.elapsedLabel + GameUtil.formatDurationWords((int)(extraShown / 1000L)), 6, 30, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.statsLabel1, 6, 45, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.statsLabel2, 6, 60, 0, -1, -16777216);
        FontStyle.drawMeasured(FontStyle.defaultStyle, g, Strings.statsLabel3, 6, 75, 0, -1, -16777216);
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        // Any hitbox event pushes the 5-second close back.
        this.startTime = GameUtil.now();
    }

    public final void update() {
        // The panel closes once 5000 ms have passed since construction or the last drawItem.
        if (GameUtil.now() - this.startTime >= 5000L) {
            this.parent.removeItem(this);
        }

    }

    public final Vector getHitBoxes() {
        return null;
    }
}
