/*
 * Shows a modal message panel with wrapped text and a close button on a ScreenManager. It maps the
 * tapped hit box type to an action: closing, sending an event or update packet, or forwarding the
 * tap. style selects the text layout, and style 3 makes the text a countdown. Each update
 * recomputes the remaining seconds from startTime and timeLimit, rebuilds the lines with that
 * number, and closes the dialog when the count reaches zero. Taps typed 2000 to 3000 are handed to
 * innerHandler, which must be set before such a tap arrives.
 */
package com.ui;

import app.graphics.ImageBuffer;
import app.graphics.GameCanvas;
import com.app.login.LoginScreen;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.ui.screen.MenuScreen;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class MessageDialog
        extends MenuScreen {
    public ImageBuffer image;
    /**
     * With no image, 1 draws scrolling centred text, 2 left-aligned text, and any other value
     * centred text. 3 also enables the countdown.
     */
    private byte style;
    /**
     * GameUtil.now() divided by 1000, taken at construction.
     */
    private int startTime;
    private String[] lines;
    public Widget innerHandler;
    /**
     * Sent as the event id when hit box 10002 is tapped.
     */
    public byte code;
    /**
     * Countdown length in seconds for style 3; a value of 0 never closes the dialog by itself.
     */
    public int timeLimit;
    /**
     * The text before the number is filled in, kept so that each update can rebuild the lines with
     * the current count.
     */
    private String textKey;
    public String text2 = Strings.defaultTitle;

    public MessageDialog(String text, ScreenManager screen, int style) {
        // Removes the focused item both from the navigator and from its current screen before the
        // dialog takes over.
        screen.removeItem(screen.focusedItem);
        if (screen.getCurrent() != null)
            screen.getCurrent().removeItem(screen.getCurrent().focusedItem);
        screenType = 4;
        this.navigator = screen;
        this.style = (byte) style;
        this.textKey = text;
        // Sets width, which the text wrapping below uses with a margin of 20 in total.
        resizeAndCenter(200, 140);
        // style 3 shows a countdown that is refreshed in update()
        if (style == 3) {
            startTime = (int) (GameUtil.now() / 1000L);
            // timeLimit is still 0 here, because it is a public field assigned after construction.
            // The first lines therefore show 0 until update rebuilds them.
            lines = FontStyle.splitToArray(FontStyle.defaultStyle, GameUtil.replaceHash(text, "" + timeLimit), width - 20);
        } else {
            lines = FontStyle.splitToArray(FontStyle.defaultStyle, text, width - 20);
        }
        addCenterButton(Strings.closeLabel, -7);
    }

    @Override
    public final void handleKey(int idkey) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget owner) {
    }

    private void sendResult(byte eventId) {
        try {
            EventQueue queue = null;
            // Sends the text of the first EventQueue among the dialog's items and then clears it.
            // With no EventQueue, an empty string is sent.
            for (int i = 0; i < items.size(); ++i)
                if (items.get(i) instanceof EventQueue) {
                    queue = (EventQueue) items.get(i);
                    break;
                }
            String echo = "";
            if (queue != null) {
                echo = queue.getText();
                queue.setText("");
            }
            Packet packet = Packet.createUpdate(eventId);
            packet.writeString(echo);
            packet.send();
        } catch (Exception exception) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, posX, posY, width, height, text2, (byte) 2, showFooter);
        if (!isPending()) {
            drawOffset(g, posX + 4, posY + getRowHeight());
            if (image != null) {
                g.drawImage(image, 0, 0, image.getWidth(), image.getHeight(), 0, width / 2, 23 + 0, 3);
                for (int i = 0; i < lines.length; ++i)
                    FontStyle.drawMeasured(FontStyle.defaultStyle, g, lines[i], 10, getContentBottom() / 2 + (25 + 0) + i * 12 - lines.length * 6, 0, -1, -16777216);
            } else if (style == 1)
                for (int i = 0; i < lines.length; ++i)
                    FontStyle.drawScrolling(FontStyle.defaultStyle, g, lines[i], (width - 8) / 2, getContentBottom() / 2 + 6 + i * 12 - lines.length * 6, 2, -7812062, -1, 0, 3);
            else if (style == 2)
                for (int i = 0; i < lines.length; ++i)
                    FontStyle.drawMeasured(FontStyle.defaultStyle, g, lines[i], 10, getContentBottom() / 2 + 6 + i * 12 - lines.length * 6, 0, -1, -16777216);
            else
                for (int i = 0; i < lines.length; ++i)
                    FontStyle.drawMeasured(FontStyle.defaultStyle, g, lines[i], (width - 8) / 2, getContentBottom() / 2 + 6 + i * 12 - lines.length * 6, 2, -1, -16777216);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int posX, int posY) {
        // The range is inclusive at both ends, and goBack runs before the tap is forwarded.
        if (hitbox.type >= 2000 && hitbox.type <= 3000) {
            goBack();
            innerHandler.drawItem(hitbox, posX, posY);
        } else {
            switch (hitbox.type) {
                case 10002:
                    try {
                        Packet packet = Packet.createEvent(code);
                        packet.send();
                    } catch (Exception exception) {
                        GameUtil.noOp4();
                    }
                    goBack();
                    break;
                case 10000:
                    goBack();
                    break;
                case 10001:
                    goBack();
                    break;
                case 10003:
                    goBack();
                    // The tap is forwarded only when the navigator's current screen, checked after
                    // goBack, is a PlainScreen.
                    if (navigator.getCurrent() instanceof PlainScreen)
                        ((PlainScreen) navigator.getCurrent()).drawItem(hitbox, posX, posY);
                    break;
                case 10004:
                    // Both 10004 and 10005 send the EventQueue text, with -128 and -127 as ids.
                    // goBack is not called, so the dialog stays open.
                    sendResult((byte) -128);
                    break;
                case 10005:
                    sendResult((byte) -127);
                    break;
                case 10006:
                    try {
                        Packet packet = Packet.createEvent((byte) -122);
                        packet.send();
                        // A login request follows the event only when the game's current screen is
                        // a LoginScreen.
                        if (GameData.getInstance().getScreen() instanceof LoginScreen)
                            ((LoginScreen) GameData.getInstance().getScreen()).sendLoginRequest();
                    } catch (Exception exception) {
                        GameUtil.noOp4();
                    }
                    goBack();
                    break;
                default:
                    super.drawItem(hitbox, posX, posY);
                    break;
            }
        }
    }

    @Override
    public final void update() {
        if (style == 3) {
            // For example, timeLimit 30 with 12 seconds elapsed gives 18. The clamp below keeps
            // the shown count from going negative.
            int remaining = (int) ((long) this.timeLimit - (GameUtil.now() / 1000L - (long) this.startTime));
            if (remaining < 0)
                remaining = 0;
            // it has no button (showConfirm's code -123): its time up, it closes
            if (remaining == 0 && timeLimit > 0) {
                goBack();
                return;
            }
            lines = FontStyle.splitToArray(FontStyle.defaultStyle, GameUtil.replaceHash(textKey, "" + remaining), width - 20);
        }
    }

    @Override
    public final Vector getHitBoxes() {
        return super.getHitBoxes();
    }

}
