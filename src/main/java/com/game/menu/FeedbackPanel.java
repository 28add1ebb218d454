/*
 * Feedback form with one text field of up to twelve characters and a centred confirm button.
 * Confirming sends the field's text as one string in action packet -110. The panel stays open
 * after sending, and send failures are dropped silently.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.EventQueue;
import app.graphics.GameCanvas;

public final class FeedbackPanel extends PlainScreen {
    private int labelOffset;
    private EventQueue input3;

    public FeedbackPanel(ScreenManager manager) {
        this.navigator = manager;
        resizeAndCenter(210, 120);
        this.input3 = addTextInput(75, 44, 100, "", this, 0);
        this.input3.maxLength = 12;
        this.input3.setText("");
        addButton((this.width / 2) - 35, this.height - 28, Strings.confirmButton, this, 1001, 15);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.feedbackTitle, (byte) 2, false);
        if (!isPending()) {
            // labelOffset is reset to 35 on every visible paint, which places the prompt at y 55.
            this.labelOffset = 35;
            FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.feedbackPrompt, 15, this.labelOffset + 20, 0, -1);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        // Only type 1001, the confirm button's id, does anything. Any exception from building or
        // sending the packet is caught and ignored.
        switch (hitbox.type) {
            case 1001:
                try {
                    Packet packet = Packet.createAction((byte) -110);
                    packet.writeString(this.input3.getText());
                    packet.send();
                    break;
                } catch (Exception e) {
                    break;
                }
        }
    }

    @Override
    public final void update() {
    }
}
