/*
 * Asks for a name in a 220 by 125 dialog with a single input field whose maxLength is 200.
 * Pressing OK (hitbox 100) sends action -93 carrying the field's text. If the send throws, the
 * dialog shows Strings.sendFailedNotice on the screen GameData returns.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.EventQueue;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class NameInputScreen extends PlainScreen {

    private EventQueue nameField;

    public NameInputScreen(ScreenManager screenManager) {
    	this.screenType = 2;
        this.navigator = screenManager;
        this.showFooter = true;
        this.resizeAndCenter(220, 125);
        // The field sits at (10, 40), is 170 wide and starts empty; paint draws the prompt above
        // it at y 28.
        this.nameField = this.addInputField(10, 40, 170, "", 0);
        this.nameField.maxLength = 200;
        this.addCenterButton(Strings.okLabel, 100);
    }

    @Override
    public final void handleKey(final int command) {
    }

    @Override
    public final void handleEvent(final int command, final Object o, final Widget widget) {
    }

    @Override
    public final void paint(final GameCanvas canvas) {
        this.drawBorderedBox(canvas, 0, 0, this.width, this.height, 80, 55, 56);
        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.namePrompt, 10, 28, 0, -1, -16777216);
    }

    @Override
    public final void drawItem(final Hitbox2 hitbox, final int x, final int y) {
        // Any other exception from the switch is dropped silently; only a failed send shows a
        // notice.
        try {
            switch (hitbox.type) {
                case 100: {
                    try {
                        final Packet action = Packet.createAction((byte) -93);
                        action.writeString(this.nameField.getText());
                        action.send();
                    } catch (Exception ex) {
                        GameData.getInstance().getScreen().showNotice(Strings.sendFailedNotice, -1);
                    }
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final Vector getHitBoxes() {
        super.getHitBoxes();
        final Vector<Hitbox2> vector = new Vector();
        // Returns one hitbox spanning the whole dialog, from (0, 0) to width by height, built with
        // titleBar.
        vector.addElement(new Hitbox2(0, 0, 0, this.width, this.height, this.titleBar, this));
        return vector;
    }
    
}
