/*
 * Turns a script string into a sequence of dialogue panels, shows them in a DialogScreen, then
 * hands control to the current PacketHandler screen. Each script entry is either plain text or
 * "sprite@text". A non-negative sprite id shows that sprite; a negative one shows the player's
 * animations. update() drives the PacketHandler screen every tick and watches for the dialog to
 * close. In mode 0 it then flashes for 40 ticks, starts loading and sends an action; in any other
 * mode it switches straight to the PacketHandler screen. The session is flushed at the end of
 * every update.
 */
package com.app.login;

import app.graphics.GameCanvas;
import com.game.GameApp;
import com.appsflyer.a_2;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Player;
import com.game.bubble.TextPanel;
import com.game.menu.DialogScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.e.network.GameData;
import com.e.network.Packet;

import java.util.Vector;

public final class StoryScene extends ScreenManager {
    private int countdown;
    private int designWidth = 625;
    private int designHeight = 344;
    private float scale = 1.0F;
    public int mode;

    public StoryScene(int mode, String header, String script) {
        this.mode = mode;
        float widthRatio = (float)GameData.getInstance().gameWidth / this.designWidth;
        float heightRatio = (float)GameData.getInstance().gameHeight / this.designHeight;
        // The scale takes the larger ratio, so the design area covers the screen: at 1250x516 the
        // ratios are 2.0 and 1.5, giving 2.0.
        this.scale = !(widthRatio > heightRatio) ? heightRatio : widthRatio;
        int density = GameData.getInstance().densityScale;
        int densityCopy = GameData.getInstance().densityScale;
        Vector panels = new Vector();
        String[] entries = GameUtil.splitString(script, "\\n");

        // '#' is replaced by the player's name and '$' by the player's class name
        for(int i = 0; i < entries.length; ++i) {
            // Without an '@' the whole entry is text; with several, only the part after the first
            // '@' is used. "5@" also gives one part, so it is shown as text.
            String[] parts = entries[i].split("@");
            if (parts.length == 1) {
                // '$' is escaped because replaceAll takes a regular expression, in which a bare
                // '$' matches line ends.
                String text = entries[i].replaceAll("#", a_2.q() + Player.getInstance().name + a_2.n())
                        .replaceAll("\\$", a_2.o() + GameData.getInstance().levels[Player.getInstance().jobClass].text + a_2.n());
                // Only the first entry gets the header, placed on its own line above that entry's
                // text.
                if (i == 0) {
                    text = a_2.p() + header + "\n" + a_2.n() + text;
                }

                panels.addElement(new TextPanel(Player.getInstance().drawables, text, (byte)2));
            } else {
                String text = parts[1].replaceAll("#", a_2.q() + Player.getInstance().name + a_2.n())
                        .replaceAll("\\$", a_2.o() + GameData.getInstance().levels[Player.getInstance().jobClass].text + a_2.n());
                if (i == 0) {
                    text = a_2.p() + header + "\n" + a_2.n() + text;
                }

                // A prefix that is not an integer throws NumberFormatException out of the
                // constructor.
                int spriteId = Integer.parseInt(parts[0]);
                if (spriteId >= 0) {
                    AnimatedSprite sprite = new AnimatedSprite((byte)0, spriteId, 0, 0);
                    panels.addElement(new TextPanel(sprite.getData().parts[0], text, (byte)0));
                } else {
                    panels.addElement(new TextPanel(Player.getInstance().buildAnimationList(), text, (byte)1));
                }
            }
        }

        // While this DialogScreen is the current screen, update() waits; once it stops being
        // current, the story moves on.
        this.pushScreen(new DialogScreen(this, panels, -3));
    }

    public final void handleKey(int key) {
    }

    public final void handleEvent(int event, Object data, Widget source) {
    }

    public final void paint(GameCanvas g) {
        if (GameApp.getInstance().exitCountdown > 0) {
            --GameApp.getInstance().exitCountdown;
            if (GameApp.getInstance().exitCountdown == 0) {
                GameData.getInstance().dispose();
                return;
            }
        }

        if (this.countdown > 0) {
            // While counting down, the screen is filled with one of two tints, picked by scaleX
            // mod 8: 5 to 7 select the first and 0 to 4 the second.
            if (GameData.getInstance().scaleX % 8 > 4) {
                g.setTint(-16777216);
            } else {
                g.setTint(-1);
            }

            g.fillRect(0, 0, this.width, this.height);
        } else if (GameApp.storyBackground != null) {
            g.drawImageTransformed(GameApp.storyBackground, 0, 0, GameApp.storyBackground.getWidth(), GameApp.storyBackground.getHeight(), 0, GameData.getInstance().gameWidth / 2, GameData.getInstance().gameHeight / 2, GameData.getInstance().outWidth, GameData.getInstance().outHeight, 3);
        }

    }

    public final void drawItem(Hitbox2 hitbox, int x, int y) {
    }

    public final void enter() {
    }

    public final void update() {
        // The PacketHandler screen is updated every tick even while this scene is shown.
        PacketHandler.updateCurrent().update();
        if (this.countdown > 0) {
            --this.countdown;
            if (this.countdown == 0) {
                // The screen switches before the action is sent, so a send failure only reaches
                // handleError. The world opens with its loading panel, which the map load fills.
                PacketHandler.updateCurrent().startLoading();

                try {
                    Packet.createAction((byte)-123).send();
                } catch (Exception e) {
                    GameUtil.noOp4();
                }
            }
        } else if (!(this.getCurrent() instanceof DialogScreen)) {
            if (this.mode == 0) {
                // Setting the countdown sends later ticks to the countdown branch, so mode 0
                // starts its 40-tick flash only once.
                this.countdown = 40;
            } else {
                GameData.getInstance().setScreen(PacketHandler.updateCurrent());
            }
        }

        // Flushing happens on every tick, whichever branch ran.
        GameData.getInstance().session.flush();
    }

    public final void onActivate() {
    }

}
