/*
 * Shows Strings.menuText as a scrollable panel centered on its parent, with a single button.
 * Tapping that button (event 1000) or the full-screen area (1002) removes the panel from its
 * parent. Taps on the list area (1001) do nothing in drawItem.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class MenuScreen extends ItemGroup {
    private String[] labels;
    private ActionButton[] buttons;
    private ScrollView[] widgets;
    private ScrollView list;

    public MenuScreen(Screen2 parent, int width) {
        this.parent = parent;
        this.setSize(width, 200);
        // Lines are wrapped 16 narrower than the panel.
        this.labels = FontStyle.splitToArray(FontStyle.defaultStyle, Strings.menuText, width - 16);
        this.buttons = new ActionButton[1];
        this.buttons[0] = new ActionButton(width - 20, 3, "", parent, 1000, 52);
        // Gives one ScrollView per button, which getHitBoxes uses for that button's hitbox.
        this.widgets = this.createStates(this.buttons);
        int visibleRows = this.labels.length > 12 ? 12 : this.labels.length;
        int count = this.labels.length <= 12 ? this.labels.length : 12;
        // The panel grows with the text up to 12 rows of 13: 5 lines give height 75, while 20
        // lines give 12 * 13 + 10 = 166 and scroll.
        this.setSize(width, count * 13 + 10);
        // Centering uses the height computed just above.
        this.set(parent.width / 2 - this.width / 2, parent.height / 2 - this.height / 2);
        this.list = new ScrollView((byte) 1, 0, 5, this.width, visibleRows * 13, 13, this.labels.length);
    }

    @Override
    public final void paint(GameCanvas canvas) {
        int tx = canvas.getTranslateX();
        int ty = canvas.getTranslateY();
        this.drawFramedBoxColored(canvas, 0, 0, this.width, this.height, -10, -14272183, -12689052);
        this.paintScrollBar(canvas, this.list);

        for (int i = 0; i < this.labels.length; ++i) {
            // The first line is drawn in its own color; the rest share another.
            if (i == 0) {
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.labels[i], 10, this.list.itemSize * i + 5, 0, -2560, -16777216);
            } else {
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.labels[i], 10, this.list.itemSize * i + 5, 0, -1, -16777216);
            }
        }

        this.paintFrame(canvas);
        this.drawOffset(canvas, tx, ty);
        this.drawGroup(canvas, this.buttons, tx, ty);
    }

    @Override
    public final void drawItem(Hitbox2 hitBox, int x, int y) {
        switch (hitBox.type) {
            case 1000:
            case 1002:
                // Falls through to an empty default, so any other type is ignored.
                this.parent.removeItem(this);
            default:
        }
    }

    @Override
    public final void update() {
        this.list.animate();
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = new Vector<>();

        for (int i = 0; i < this.widgets.length; ++i) {
            if (this.widgets[i] != null && this.buttons[i] != null) {
                // Each button's hitbox carries its eventId and is skipped where either the widget
                // or the button is null.
                boxes.addElement(this.widgets[i].createHitbox(this.buttons[i].eventId, this));
            }
        }

        boxes.addElement(new Hitbox2(1001, this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, this.list, this));
        // Full-screen area: a tap anywhere outside closes the menu
        boxes.addElement(new Hitbox2(1002, -this.posX - this.parent.posX, -this.posY - this.parent.posY, GameData.getInstance().gameWidth, GameData.getInstance().gameHeight, this.list, this));
        return boxes;
    }
}
