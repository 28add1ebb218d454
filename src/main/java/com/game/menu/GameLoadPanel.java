/*
 * Shows a loading bar near the bottom of the screen whose fill and percentage text follow progress
 * out of maxProgress (1000), and hands control to the login scene once the bar is full. Progress
 * rises through update: slowly on its own below 100, and in steps of a tenth when fastFill is set.
 * Outside code can nudge it through advance, but only up to 95%. Paint reads the same counter each
 * frame, so progress is the only state the methods share.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.app.login.LoginScreen;
import com.app.login.ParticleScene;
import com.app.screen.BaseScreen;
import com.app.screen.PixmapUtil;
import com.assets.Assets;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Trig;
import com.e.network.SpriteCache;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class GameLoadPanel extends MenuScreen {
    public boolean fastFill;
    private int progress;
    private int maxProgress;

    public GameLoadPanel(ScreenManager gameScene) {
        this.navigator = gameScene;
        // Width rounds the stretchable middle down to whole 14-pixel slices: a 480-wide game gives
        // (240 / 14) * 14 + 192 = 430, and the panel sits centred, 30 pixels above the bottom
        // edge.
        setSize((GameData.getInstance().gameWidth - 240) / 14 * 14 + 192, 26);
        set(GameData.getInstance().gameWidth / 2 - width / 2, GameData.getInstance().gameHeight - 30);
        progress = 0;
        maxProgress = 1000;
    }

    private int scaledProgress(int maxPx) {
        int result = 0;
        try {
            // The result is clamped to 0..maxPx; with maxProgress 1000 and maxPx 340, progress 500
            // gives 170. A zero maxProgress throws here and falls back to 0.
            int scaled = progress * maxPx / maxProgress;
            result = scaled <= maxPx ? scaled : maxPx;
        } catch (Exception ex) {
            GameUtil.noOp4();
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
        drawOffset(g, posX, posY);
        g.setTint(-16777216);
        g.fillRect(45, 5, width - 80, 14);
        ImageBuffer barBack = Assets.barBack;
        PixmapUtil.drawCentered(g, barBack, 0, 0,
                SpriteCache.tileWidth(Assets.barBack), SpriteCache.tileHeight(Assets.barBack),
                0, 45, 5, GameData.getInstance().densityScale * scaledProgress(width - 90), Assets.barBack.getHeight(), 20);
        ImageBuffer barFill = Assets.barFill;
        // The last 14-pixel column of the cap image is stretched across the middle, between the
        // two whole copies of the cap drawn next at the left and right edges.
        PixmapUtil.drawCentered(g, barFill, SpriteCache.tileWidth(barFill) - 14, 0, 14, SpriteCache.tileHeight(barFill),
                0, 96, 0, GameData.getInstance().densityScale * (width - 192), barFill.getHeight(), 20);
        g.drawImage(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(),
                0, 0, 0, 20);
        g.drawImage(barFill, 0, 0, barFill.getWidth(), barFill.getHeight(),
                -360, width, 0, 24);
        FontStyle.drawScrolling(FontStyle.defaultStyle, g, com.game.bubble.Strings.loadingText + progress * 100 / maxProgress + "%",
                width / 2, 11, 2, -7079423, -1, -16777216, 2);
    }

    @Override
    public final void drawItem(Hitbox2 hit, int x, int y) {
    }

    public final void advance() {
        ++progress;
        // Caps at 950 of 1000, so calls here alone never fill the bar or trigger the scene switch
        // in update.
        if (progress > maxProgress * 95 / 100) {
            progress = maxProgress * 95 / 100;
        }
    }

    @Override
    public final void update() {
        if (progress < 100) {
            if (GameData.getInstance().scaleX % 3 == 0) {
                ++progress;
            }
        }
        // The scene switch also waits for BaseScreen.frameRateCapped, so a full bar can sit at
        // 100% for several updates.
        if (progress >= maxProgress
                && BaseScreen.frameRateCapped) {
            GameData.debugMode = true;
            Trig.getInstance().flush();
            SpriteCache.buildMiniMap();
            SpriteCache.refreshCharCache();
            ParticleScene scene = LoginScreen.createScreen();
            GameData.getInstance().setScreen(scene);
            if (!ConfigStore.getInstance().isFlagSet(8)) {
                scene.pushScreen(new OptionSelectPanel(scene));
            }
            return;
        } else {
            if (fastFill) {
                // Each fast step adds 100, so from 950 one update reaches the clamp at 1000 and
                // the next can switch scenes.
                progress += maxProgress / 10;
            }
            if (progress > maxProgress) {
                progress = maxProgress;
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        return new Vector();
    }
}
