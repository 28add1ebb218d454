/*
 * Shows a 200 by 200 modal list of a MessageData's labels inside a ScrollView, with the chosen row
 * highlighted and divider lines between rows. Tapping a row starts a four-frame delay. update()
 * then writes the scroll view's selected index into items14.level and, when repeatSelect is set,
 * sends -7 and then the model's id to the navigator. Hit box -1000 sends that same pair at once.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class OptionList
        extends MenuScreen {
    /**
     * Rows are 35 pixels high, starting at 3,29, with a viewport of the panel height minus 62. The
     * item count is taken from the labels at construction.
     */
    private ScrollView scrollBar2;
    /**
     * Holds the tapped hit box until the delay ends; update reads the selected index from its
     * owner, the scroll view.
     */
    private Hitbox2 pendingEvent;
    /**
     * Frames until a pending pick applies. drawItem ignores taps while this is positive.
     */
    private int delay;
    private MessageData items14;
    /**
     * 2 draws labels centred and 0 draws them 20 pixels from the left; any other value draws no
     * labels. The constructor sets 0. The value is also passed to drawPanel.
     */
    private byte mode;
    private boolean repeatSelect;

    public OptionList(MessageData items, ScreenManager navi, byte flags, boolean repeatSelect) {
        navigator = navi;
        this.items14 = items;
        mode = 0;
        this.repeatSelect = repeatSelect;
        resizeAndCenter(200, 200);
        scrollBar2 = new ScrollView((byte) 1, 3, 29, width - 6, height - 62, 35, items.labels.length);
    }

    @Override
    public final void handleKey(int idkey) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget owner) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, posX, posY, width, height, Strings.optionListTitle, mode, showFooter);
        if (!isPending()) {
            paintScrollBar(g, scrollBar2);
            for (int i = 0; i < items14.labels.length; ++i) {
                // The selected row gets a filled background starting 2 pixels below the row's top,
                // 2 pixels shorter than the row.
                if (i == scrollBar2.selectedIndex) {
                    g.setTint(7173754);
                    g.fillRect(0, scrollBar2.itemSize * i + 2, scrollBar2.width, scrollBar2.itemSize - 2);
                }
                if (mode == 2) {
                    if (i == scrollBar2.pendingIndex)
                        FontStyle.drawStyled(FontStyle.defaultStyle, g, items14.labels[i], width / 2 + 1, scrollBar2.itemSize * i + 1 + scrollBar2.itemSize / 2, 2, -1);
                    else
                        FontStyle.drawStyled(FontStyle.defaultStyle, g, items14.labels[i], width / 2, scrollBar2.itemSize * i + scrollBar2.itemSize / 2, 2, -1);
                } else if (mode == 0) {
                    if (i == scrollBar2.pendingIndex)
                        FontStyle.drawStyled(FontStyle.defaultStyle, g, items14.labels[i], 21, scrollBar2.itemSize * i + 1 + scrollBar2.itemSize / 2, 0, -1);
                    else
                        FontStyle.drawStyled(FontStyle.defaultStyle, g, items14.labels[i], 20, scrollBar2.itemSize * i + scrollBar2.itemSize / 2, 0, -1);
                }
                // Each row's divider is two one-pixel lines in different tints, inset 15 pixels on
                // each side.
                g.setTint(1585983);
                g.fillRect(15, scrollBar2.itemSize * i + scrollBar2.itemSize, scrollBar2.width - 30, 1);
                g.setTint(7173754);
                g.fillRect(15, scrollBar2.itemSize * i + scrollBar2.itemSize + 1, scrollBar2.width - 30, 1);
            }
            paintFrame(g);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int posX, int posY) {
        if (delay <= 0)
            try {
                switch (hitbox.type) {
                    case -1000:
                        // The navigator receives -7 with the list itself first, then the model id
                        // with the model.
                        navigator.handleAction(-7, this, this);
                        navigator.handleAction(items14.id, items14, this);
                        break;
                    // click inside the list: the choice is applied after a short delay
                    case -1001:
                        // A tap between rows leaves selectedIndex negative and starts no delay.
                        if (hitbox.owner.selectedIndex >= 0) {
                            delay = 4;
                            pendingEvent = hitbox;
                        }
                        break;
                    default:
                        super.drawItem(hitbox, posX, posY);
                        break;
                }
            } catch (Exception exception) {
            }
    }

    @Override
    public final void update() {
        // animate runs every frame, whether or not a pick is pending.
        scrollBar2.animate();
        if (delay > 0) {
            --delay;
            if (delay == 0) {
                // level is written even when repeatSelect is false; in that case the navigator is
                // not told.
                items14.level = pendingEvent.owner.selectedIndex;
                if (repeatSelect) {
                    navigator.handleAction(-7, this, this);
                    navigator.handleAction(items14.id, items14, this);
                }
                pendingEvent = null;
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitboxes = super.getHitBoxes();
        // The scroll view area is appended to the menu's own hit boxes, so the superclass buttons
        // stay tappable.
        hitboxes.addElement(new Hitbox2(-1001, scrollBar2.posX, scrollBar2.posY, scrollBar2.posX + scrollBar2.width, scrollBar2.posY + scrollBar2.height, scrollBar2, this));
        return hitboxes;
    }

}
