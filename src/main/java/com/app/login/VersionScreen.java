/*
 * Shows a loading splash and then a status layer over its parent's particle scene. Until GameApp
 * is loaded and started it fills the game area and centres the header image. Afterwards it
 * releases that image, paints the parent, and either draws memory use, version and the monitor
 * panel, or, while Trig is not ready, calls GameData.connect at most once per 3 seconds. The
 * needsReset flag, set from other screens, is consumed in update and turns into fastFill on the
 * monitor.
 */
package com.app.login;

import com.game.menu.GameLoadPanel;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.e.network.Trig;
import com.game.GameApp;
import com.game.GameApp;
import com.app.screen.PixmapUtil;
import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;

public final class VersionScreen extends ParticleScene
{
    public static boolean needsReset;
    public static boolean showVersion;
    private ImageBuffer headerLabel;
    private GameLoadPanel memoryMonitor;
    private String versionText;
    private long startTime;
    
    public VersionScreen() {
        this.headerLabel = PixmapUtil.loadImage("d", this);
        this.memoryMonitor = new GameLoadPanel(this);
        // Joins the digits of maxSize with dots: 123 gives 1.2.3.
        final String digits = String.valueOf(GameData.getInstance().maxSize);
        final com.badlogic.gdx.utils.StringBuilder builder = new com.badlogic.gdx.utils.StringBuilder();
        for (int i = 0; i < digits.length(); ++i) {
            if (i == 0) {
                builder.append(digits.charAt(i));
            }
            else {
                builder.append("." + digits.charAt(i));
            }
        }
        this.versionText = builder.toString();
        this.startTime = System.currentTimeMillis();
    }
    
    @Override
    public final void paint(final GameCanvas c) {
        if (!GameApp.loaded || !GameApp.started) {
            c.setTint(-1);
            c.fillRect(0, 0, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
            if (this.headerLabel != null) {
                c.drawImage(this.headerLabel, GameData.getInstance().gameWidth / 2 - SpriteCache.tileWidth(this.headerLabel) / 2, GameData.getInstance().gameHeight / 2 - SpriteCache.tileHeight(this.headerLabel) / 2);
            }
        }
        else {
            if (this.headerLabel != null) {
                this.headerLabel.releaseAll();
            }
            super.paint(c);
            if (Trig.getInstance().isReady()) {
                // Shown in MB with one decimal: 2600 KB gives 2 and a remainder of 552, and 552 /
                // 102 is 5, so 2.5MB; the min caps remainders from 1020 up, whose quotient is 10,
                // at 9.
                final int usedKb = Trig.getInstance().usedMemory / 1024;
                FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.memoryPrefix + (usedKb / 1024 + "." + Math.min(9, usedKb % 1024 / 102) + "MB"), 8, 8, 0, -1, -16777216);
                FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.versionPrefix + this.versionText, this.width - 8, 8, 1, -1, -16777216);
                this.memoryMonitor.paint(c);
                return;
            }
            // Retries the connection at most every 3 seconds, timed from construction or from the
            // last try.
            if (System.currentTimeMillis() - this.startTime > 3000L) {
                this.startTime = System.currentTimeMillis();
                GameData.getInstance().connect();
            }
        }
    }
    
    @Override
    public final void releaseBuffer() {
        if (this.headerLabel != null) {
            this.headerLabel.releaseAll();
        }
    }
    
    @Override
    public final void update() {
        super.update();
        if (VersionScreen.needsReset) {
            // Cleared before use, so one request leads to one reset.
            VersionScreen.needsReset = false;
            this.requestReset();
        }
        this.memoryMonitor.update();
    }
    
    public final void requestReset() {
        this.memoryMonitor.fastFill = true;
    }
    
    /**
     * Moves the monitor on by two steps.
     */
    public final void resetMonitor() {
        this.memoryMonitor.advance();
        this.memoryMonitor.advance();
    }
    
    static {
        VersionScreen.showVersion = false;
        VersionScreen.needsReset = false;
    }
}
