/*
 * Draws a loading bar over a full-screen background, with a randomly chosen loading tip wrapped
 * above it. Progress counts toward 120: update fills it in tenths when fastFill is set, and
 * advance stops outside nudges at 95%. A full bar clears activeScene on a PacketHandler navigator
 * instead of switching screens itself. The tip index and its wrapped lines are picked in the
 * constructor and replaced from update, and paint only reads them.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.app.login.PacketHandler;
import com.app.screen.PixmapUtil;
import com.assets.Assets;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class LoadingTipPanel extends MenuScreen {
    public boolean fastFill;
    // Progress tracking:
    //   progress: current fill level (0..maxProgress)
    //   maxProgress: total units for 100%, set to 120 in constructor
    //   tipIndex: index into Strings.loadingTips for the displayed tip
    //   tipLines: tip text split into display lines via FontStyle.splitToArray
    public int progress;
    private int maxProgress;
    private int tipIndex;
    private String[] tipLines;

    public LoadingTipPanel(ScreenManager gameScene) {
        this.navigator = gameScene;
        setSize((GameData.getInstance().gameWidth - 240) / 14 * 14 + 192, 26);
        set(GameData.getInstance().gameWidth / 2 - width / 2, GameData.getInstance().gameHeight - 30);
        progress = 0;
        maxProgress = 120;
        tipIndex = GameUtil.randomBelow(com.game.bubble.Strings.loadingTips.length);
        // A player with zero experience sees tip 0, and update's reshuffle stops early for such a
        // player, so that tip stays.
        if (Player.getInstance() != null) {
            Player p = Player.getInstance();
            if (p.experience == 0L) {
                tipIndex = 0;
            }
        }
        tipLines = FontStyle.splitToArray(FontStyle.boldStyle,
                com.game.bubble.Strings.loadingTips[tipIndex], GameData.getInstance().gameWidth - 50);
    }

    /** Scale progress value to a pixel width range. barWidth = progress * maxPixels / maxProgress, clamped. */
    private int scaledProgress(int maxPx) {
        int result = 0;
        try {
            // For example, progress 60 of 120 over 340 pixels gives 170.
            int scaled = progress * maxPx / maxProgress;
            result = scaled <= maxPx ? scaled : maxPx;
        } catch (Exception ex) {
        }
        return result < 0 ? 0 : result;
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        g.resetTranslate();
        int cx = GameData.getInstance().gameWidth / 2;
        int cy = GameData.getInstance().gameHeight / 2;
        if (Assets.loadingBackground != null) {
            // The background is stretched to the output size around the screen centre, independent
            // of the panel's position, which is applied after this call.
            g.drawImageTransformed(Assets.loadingBackground, 0, 0, Assets.loadingBackground.getWidth(), Assets.loadingBackground.getHeight(), 0, cx, cy, GameData.getInstance().outWidth, GameData.getInstance().outHeight, 3);
        }
        drawOffset(g, posX, posY);
        g.setTint(-16777216);
        g.fillRect(45, 5, width - 80, 14);
        ImageBuffer barBack = Assets.barBack;
        PixmapUtil.drawCentered(g, barBack, 0, 0,
                SpriteCache.tileWidth(Assets.barBack), SpriteCache.tileHeight(Assets.barBack),
                0, 45, 5, GameData.getInstance().densityScale * scaledProgress(width - 90), Assets.barBack.getHeight(), 20);
        ImageBuffer barFill = Assets.barFill;
        PixmapUtil.drawCentered(g, barFill, SpriteCache.tileWidth(barFill) - 14, 0, 14, SpriteCache.tileHeight(barFill),
                0, 96, 0, GameData.getInstance().densityScale * (width - 192), barFill.getHeight(), 20);
        g.drawImage(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(),
                0, 0, 0, 20);
        g.drawImage(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(),
                -360, width, 0, 24);
        FontStyle.drawScrolling(FontStyle.defaultStyle, g, com.game.bubble.Strings.loadingText + progress * 100 / maxProgress + "%",
                width / 2, 11, 2, -7079423, -1, -16777216, 2);
        for (int i = 0; i < tipLines.length; ++i) {
            // Draw tip lines above progress bar (y position = baseline - offset for multi-line)
            FontStyle.drawAligned(FontStyle.boldStyle, g, tipLines[i],
                    width / 2, -10 - (tipLines.length - 1 - i) * 14, 2, -2560, -16777216);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hit, int x, int y) {
    }

    public final void advance() {
        ++progress;
        // Caps at 114 of 120, which is 95%.
        if (progress > maxProgress * 95 / 100) {
            progress = maxProgress * 95 / 100;
        }
    }

    @Override
    public final void update() {
        if (progress >= maxProgress) {
            // Once the bar is full, only the navigator's activeScene is cleared; the panel returns
            // early on every later update.
            if (navigator instanceof PacketHandler) {
                ((PacketHandler) navigator).activeScene = null;
            }
            return;
        } else {
            if (fastFill) {
                // Each fast step adds 12 units, a tenth of the bar.
                progress += maxProgress / 10;
            }
            if (progress > maxProgress) {
                progress = maxProgress;
            }
            if (GameData.getInstance().scaleX % 200 == 0) {
                // The loop ends at once and keeps the current tip when there is no player or the
                // player has no experience; otherwise it keeps drawing until a different tip index
                // comes up.
                while (Player.getInstance() != null) {
                    Player p = Player.getInstance();
                    if (p.experience <= 0L) {
                        break;
                    }
                    int newTip = GameUtil.randomBelow(com.game.bubble.Strings.loadingTips.length);
                    if (newTip != tipIndex) {
                        tipIndex = newTip;
                        break;
                    }
                }
                // Lines are re-wrapped to gameWidth - 50 pixels even when the index did not
                // change.
                tipLines = FontStyle.splitToArray(FontStyle.boldStyle,
                        com.game.bubble.Strings.loadingTips[tipIndex], GameData.getInstance().gameWidth - 50);
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        return new Vector();
    }
}
