/*
 * A fixed 240x155 help panel, centred in the game area and positioned relative to its parent
 * screen. A TextLoader thread fills the text lines and rebuilds both scroll views once the line
 * count is known. paint() draws the frame, the title bar, the lines near the visible part of the
 * scroll area and a button in the top-right corner. The button's hitbox, type 1001, makes drawItem
 * remove the panel from its parent.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.game.bubble.Hitbox2;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.ItemGroup;
import com.ui.screen.Screen2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.app.screen.PixmapUtil;

import java.util.Vector;

public final class HelpPanel extends ItemGroup {
    Vector lines;
    ScrollView scrollBar;
    ScrollView focusBar;
    ActionButton inputField;

    public HelpPanel(Screen2 screen) {
        this.setSize(240, 155);
        // Coordinates are relative to the parent: with gameWidth 640 and screen.posX 20, x = 320 -
        // 120 - 20 = 180.
        this.set(GameData.getInstance().gameWidth / 2 - this.width / 2 - screen.posX, GameData.getInstance().gameHeight / 2 - this.height / 2 - screen.posY);
        this.parent = screen;
        this.inputField = new ActionButton(this.width - 19, 5, "", screen, 1001, 52);
        this.lines = new Vector();
        // The first scroll view counts zero lines; its item size of 12 matches the line spacing
        // used in paint.
        this.scrollBar = new ScrollView((byte)1, 5, 30, this.width - 10, 120, 12, this.lines.size());
        // focusBar covers exactly the button with a single item; update() hides the button while
        // focusBar has a pending index.
        this.focusBar = new ScrollView((byte)1, this.inputField.posX, this.inputField.posY, this.inputField.width, this.inputField.height, this.inputField.height, 1);
        // the text lines are filled in on a background thread
        (new Thread(new TextLoader(this))).start();
    }

    public final void paint(GameCanvas g) {
        // The current translation is saved so drawOffset can restore it after the frame and after
        // the button, which is drawn in its own coordinates.
        int translateX = g.getTranslateX();
        int translateY = g.getTranslateY();
        // its fill (preset 4) is see-through: an opaque base keeps the form under it out of the text, as drawPanel does
        PixmapUtil.drawScaled(g, -8, 0, 2, 2, this.width - 3, this.height - 3);
        drawFramedBox(g, 0, 0, this.width, this.height, 4);
        drawFramedBox(g, 0, 0, this.width, this.height, 4);
        g.setTint(3302510);
        g.fillRect(1, 1, this.width - 2, 23);
        drawFramedBoxColored(g, 0, 0, this.width, 25, -1, -9727844, -10982551);
        FontStyle.drawAligned(FontStyle.underlineStyle, g, Strings.title, this.width / 2, 13, 2, -2560, -16777216);
        this.paintScrollBar(g, this.scrollBar);

        for(int i = 0; i < this.lines.size(); ++i) {
            // Only lines the scroll view reports as near visible are drawn, each 12 pixels below
            // the last, starting at y 6.
            if (this.scrollBar.isNearVisible(i)) {
                FontStyle.drawStyled(FontStyle.defaultStyle, g, this.lines.elementAt(i).toString(), 5, i * 12 + 6, 0, -1);
            }
        }

        this.paintFrame(g);
        this.drawOffset(g, translateX, translateY);
        g.translate(this.inputField.posX, this.inputField.posY);
        this.inputField.paint(g);
        this.drawOffset(g, translateX, translateY);
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        switch(hitbox.type) {
            // Type 1001 is the focusBar box over the button, so tapping the button closes the
            // panel.
            case 1001:
                this.parent.removeItem(this);
            default:
        }
    }

    public final void update() {
        this.scrollBar.animate();
        this.focusBar.animate();
        if (this.focusBar.pendingIndex != -1) {
            this.inputField.hidden = true;
        } else {
            this.inputField.hidden = false;
        }

    }

    public final Vector getHitBoxes() {
        Vector hitBoxes;
        (hitBoxes = new Vector()).addElement(new Hitbox2(1000, (short)this.scrollBar.posX, (short)this.scrollBar.posY, this.scrollBar.posX + this.scrollBar.width, this.scrollBar.posY + this.scrollBar.height, this.scrollBar, this));
        hitBoxes.addElement(new Hitbox2(1001, (short)this.focusBar.posX, (short)this.focusBar.posY, this.focusBar.posX + this.focusBar.width, this.focusBar.posY + this.focusBar.height, this.focusBar, this));
        // A third box covering the whole panel carries no ScrollView and uses the same type as the
        // scroll area.
        hitBoxes.addElement(new Hitbox2(1000, 0, 0, this.width, this.height, (ScrollView)null, this));
        return hitBoxes;
    }
}
