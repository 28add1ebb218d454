/*
 * Paints a menu backdrop behind login screens: a background image stretched to the output size,
 * then two rows of five Creature objects. The constructor creates both arrays. update() moves each
 * cloud left by its speed and chains any that leave the screen behind the cloud before it, so the
 * row keeps looping. paint() also runs the app-wide exit countdown, disposing the game data when
 * it reaches zero. VersionScreen, checked with instanceof, gets only the background.
 */
package com.app.login;

import app.graphics.GameCanvas;
import com.game.GameApp;
import com.game.bubble.Creature;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.e.network.FontStyle;
import com.e.network.GameData;

import java.util.Vector;

public class ParticleScene extends ScreenManager {
    private int columnWidth;
    private int baseY;
    private boolean firstFrame;
    private Creature[] stars;
    private Creature[] clouds;

    public ParticleScene() {
        this.columnWidth = 269;
        this.baseY = 150;
        this.firstFrame = true;
        this.stars = new Creature[5];

        for(int i = 0; i < this.stars.length; ++i) {
            this.stars[i] = new Creature(1, GameUtil.randomRange(1, 3), 0);
        }

        this.clouds = new Creature[5];

        for(int i = 0; i < this.clouds.length; ++i) {
            // Clouds start one column width apart past the left edge and sit half of baseY above
            // the bottom: with gameWidth 640, cloud 2 starts at -269*2-640 = -1178.
            this.clouds[i] = new Creature(2, 1, 1, -this.columnWidth * i - GameData.getInstance().gameWidth, GameData.getInstance().gameHeight - this.baseY / 2);
        }

    }

    public void handleKey(int key) {
    }

    public void handleEvent(int event, Object data, Widget source) {
    }

    public void paint(GameCanvas g) {
        try {
            // The exit countdown lives on GameApp and is decremented once per paint; at zero the
            // data is disposed and this frame draws nothing more.
            if (GameApp.getInstance().exitCountdown > 0) {
                GameApp.getInstance().exitCountdown--;
                if (GameApp.getInstance().exitCountdown == 0) {
                    GameData.getInstance().dispose();
                    return;
                }
            }
            // The image is drawn centred on the game area and scaled to outWidth by outHeight.
            g.drawImageTransformed(GameApp.menuBackground, 0, 0, GameApp.menuBackground.getWidth(), GameApp.menuBackground.getHeight(), 0, GameData.getInstance().gameWidth / 2, GameData.getInstance().gameHeight / 2, GameData.getInstance().outWidth, GameData.getInstance().outHeight,
                    3);
            if(!(this instanceof VersionScreen)) {
                for(int i = 0; i < this.clouds.length; ++i) {
                    this.clouds[i].render(g);
                }

                for(int i = 0; i < this.stars.length; ++i) {
                    this.stars[i].render(g);
                }
            }

            // The intro lines are drawn only on the first paint after construction, since
            // firstFrame is then cleared.
            if (this.firstFrame) {
                for (String line : Strings.introLines) {
                    FontStyle.drawAligned(FontStyle.boldStyle, g, line, this.width, this.height, 0, -2560, -16777216);
                }

                this.firstFrame = false;
            }
        } catch (Exception ex) {
            // drawing errors are ignored
        }

    }

    public void drawItem(Hitbox2 hitbox, int x, int y) {
    }

    public void updateCurrent() {
    }

    public void enter() {
    }

    public void update() {
        try {
            int i = 0;
            for(int cloud = 0; cloud < this.clouds.length; ++cloud) {
                this.clouds[cloud].update();
                // Clouds move left by subtracting their speed from posX after their own update()
                // has run.
                this.clouds[cloud].body.posX -= this.clouds[cloud].speed;
                if (this.clouds[cloud].body.getRight() < 0) {
                    // a cloud that left the screen is placed behind the previous one
                    int previous;
                    // Cloud 0 wraps to the last cloud, so the five clouds form a ring: if cloud 2
                    // goes off-screen while cloud 1 is at posX 100, cloud 2 is placed at 369.
                    if (cloud - 1 < 0) {
                        previous = this.clouds.length - 1;
                    } else {
                        previous = cloud - 1;
                    }
                    this.clouds[cloud].body.posX = (short)(this.clouds[previous].body.posX + this.columnWidth);
                    // Every other predecessor has already moved in this pass, but the last cloud
                    // moves after cloud 0, so cloud 0 takes off one more pixel.
                    if (previous == this.clouds.length - 1) {
                        this.clouds[cloud].body.posX--;
                    }
                }
            }

            for(; i < this.stars.length; ++i) {
                this.stars[i].update();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Vector getHitBoxes() {
        return new Vector();
    }

    public void onActivate() {
    }
}
