/*
 * Keeps one static list of short-lived text popups anchored to map positions. addPopup stores a
 * popup only when it is within 300 of the player by GameUtil.chebyshevDistance. tick ages every
 * popup by one and drops it once its age passes 20, and drawAll paints each popup raised by its
 * age, so it climbs as it ages. The kind chosen at creation sets both the prefix added to the text
 * and the font style, tint and placement used when drawing.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.FontStyle;
import com.ui.screen.Position;
import java.util.Vector;

public final class FloatingText {
    /**
     * Every live popup in insertion order; new ones go to the end, so lower indices are older.
     */
    private static Vector popups = new Vector();
    /**
     * Ticks since creation, also used as the upward shift when drawing; a popup is drawn at ages 0
     * to 20.
     */
    private int age;
    private String text;
    /**
     * Held by reference, not copied, so moving this Position also moves the popup on screen.
     */
    private Position position;
    private int offsetY;
    private byte kind;

    private FloatingText(String text, Position position, int offsetY, int kind) {
        // Kinds 2 and 5 replace the given text with a fixed string, kinds 6 to 10 add a prefix,
        // and any other kind shows the text unchanged.
        switch (kind) {
            case 2:
            case 5:
                this.text = Strings.fixedPopupText;
                break;
            case 6:
                this.text = Strings.buffGainPrefix + text;
                break;
            case 7:
                this.text = Strings.attackerPrefix + text;
                break;
            case 8:
                this.text = Strings.attackPrefix + text;
                break;
            case 9:
                this.text = Strings.defendPrefix + text;
                break;
            case 10:
                this.text = Strings.defenderPrefix + text;
                break;
            default:
                this.text = text;
                break;
        }
        this.position = position;
        this.offsetY = offsetY;
        this.kind = (byte) kind;
    }

    public static void clearAll() {
        popups.clear();
    }

    /**
     * The draw y is posY - offsetY - age: posY 200, offset 30 and age 5 give 165, and kinds 6 and
     * 12 add 5 to that. Kinds with no case here, such as 5, still age but draw nothing.
     */
    public static void drawAll(GameCanvas gameCanvas) {
        for (int i = 0; i < popups.size(); i++) {
            FloatingText popup = (FloatingText) popups.elementAt(i);
            switch (popup.kind) {
                case 0:
                case 2:
                    FontStyle.drawStyled(FontStyle.styles[7], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                    break;
                case 1:
                    FontStyle.drawStyled(FontStyle.styles[8], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                    break;
                case 3:
                    // The tint is reset right after this one draw so it doesn't carry over into
                    // later drawing.
                    gameCanvas.setBlendColor(-251904964);
                    FontStyle.drawStyled(FontStyle.styles[7], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                    gameCanvas.resetColor();
                    break;
                case 4:
                    gameCanvas.setBlendColor(-251904964);
                    FontStyle.drawStyled(FontStyle.styles[8], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                    gameCanvas.resetColor();
                    break;
                case 6:
                    FontStyle.drawStyled(FontStyle.styles[5], gameCanvas, popup.text, popup.position.posX, ((popup.position.posY - popup.offsetY) - popup.age) + 5, 2, -1);
                    break;
                case 7:
                case 8:
                    // near the bottom of the map the text goes above the anchor, else below it
                    if (popup.position.posY + 70 > PacketHandler.updateCurrent().mapHeight) {
                        FontStyle.drawStyled(FontStyle.styles[11], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                        break;
                    } else {
                        // Placed below the anchor, the text ignores offsetY and starts 60 units
                        // under posY, still rising with age.
                        FontStyle.drawStyled(FontStyle.styles[11], gameCanvas, popup.text, popup.position.posX, (popup.position.posY + 60) - popup.age, 2, -1);
                        break;
                    }
                case 9:
                case 10:
                    if (popup.position.posY + 70 > PacketHandler.updateCurrent().mapHeight) {
                        FontStyle.drawStyled(FontStyle.styles[10], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                        break;
                    } else {
                        FontStyle.drawStyled(FontStyle.styles[10], gameCanvas, popup.text, popup.position.posX, (popup.position.posY + 60) - popup.age, 2, -1);
                        break;
                    }
                case 11:
                    gameCanvas.setBlendColor(-268370181);
                    FontStyle.drawStyled(FontStyle.styles[7], gameCanvas, popup.text, popup.position.posX, (popup.position.posY - popup.offsetY) - popup.age, 2, -1);
                    gameCanvas.resetColor();
                    break;
                case 12:
                    gameCanvas.setBlendColor(-2560);
                    FontStyle.drawStyled(FontStyle.styles[5], gameCanvas, popup.text, popup.position.posX, ((popup.position.posY - popup.offsetY) - popup.age) + 5, 2, -1);
                    gameCanvas.resetColor();
                    break;
                default:
                    break;
            }
        }
    }

    public static void addPopup(String text, Position position, int yOffset, int kind) {
        // A popup more than 300 from the player is dropped without being stored.
        if (GameUtil.chebyshevDistance(position.posX, position.posY, Player.getInstance().posX, Player.getInstance().posY) <= 300) {
            Vector vector = new Vector();
            for (int i = 0; i < popups.size(); i++) {
                FloatingText fp = (FloatingText) popups.elementAt(i);
                if (fp.kind == 0 || fp.kind == 3) {
                    vector.add(fp);
                }
            }
            // keep at most ten popups of kinds 0 and 3
            int excess = vector.size() - 10;
            // excess counts only popups already stored, before the new one is added. With 12 of
            // kinds 0 and 3, excess is 2, and the first two in list order, the oldest, are
            // removed.
            if (excess > 0) {
                for (int i2 = 0; i2 < excess; i2++) {
                    FloatingText fp2 = (FloatingText) vector.elementAt(i2);
                    popups.remove(fp2);
                }
            }
            popups.addElement(new FloatingText(text, position, yOffset, kind));
        }
    }

    /**
     * Called once per tick, this gives each popup 21 ticks before it is removed at age 21.
     */
    public static void tick() {
        for (int i = 0; i < popups.size(); i++) {
            FloatingText popup = (FloatingText) popups.elementAt(i);
            popup.age++;
            // After a removal, the next popup shifts into index i, so i is stepped back to age it.
            if (popup.age > 20) {
                popups.removeElement(popup);
                i--;
            }
        }
    }
}
