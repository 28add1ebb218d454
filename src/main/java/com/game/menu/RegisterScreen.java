/*
 * Registration form with name, password and server fields, an agreement checkbox and a help
 * button. Submitting (1002) requires the checkbox, which starts checked. It then opens the
 * navigator's menu twice, copies name and password into public fields, connects to the server, and
 * sends an action packet built from the form and GameData values. A separately built copy of that
 * packet is stored in IntroScreen.packet. The static instance refers to the most recently
 * constructed screen.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.screens.HelpPanel;
import com.app.login.LoginScreen;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.CheckBox;
import com.ui.EventQueue;
import app.graphics.GameCanvas;

public final class RegisterScreen extends PlainScreen {
    /**
     * Overwritten by each constructor call; getInstance returns null until one has run.
     */
    private static RegisterScreen instance;
    private int topY;
    private EventQueue nameField;
    private EventQueue passwordField;
    private EventQueue serverField;
    private CheckBox agreeBox;
    public String userName;
    public String password;

    public RegisterScreen(ScreenManager navigator) {
        this.navigator = navigator;
        instance = this;
        this.resizeAndCenter(210, 170);
        this.topY = 35;
        this.nameField = this.addTextInput(68, this.topY, 130, "", this, 0);
        // Only the name field is capped, at 16 characters.
        this.nameField.maxLength = 16;
        this.passwordField = this.addTextInput(68, this.topY + 25, 130, "", this, 1);
        this.serverField = this.addTextInput(68, this.topY + 50, 130, "", this, 0);
        this.nameField.setText("");
        this.passwordField.setText("");
        this.serverField.setText("");
        this.agreeBox = this.addButtonAt(68, this.topY + 75, Strings.agreeLabel, 1001);
        this.agreeBox.setChecked(true);
        this.addCenterButton(Strings.submitLabel, 1002);
        this.addButton(140, 107, Strings.helpLabel, this, 1003, -2);
    }

    public static RegisterScreen getInstance() {
        return instance;
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        this.drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.registerTitle, (byte) 2, true);
        if (!this.isPending()) {
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.nameLabels[0], 15, this.topY + 10, 0, -1);
            // Labels are drawn 10 px below each field's top, at y 45, 70 and 95.
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.passwordLabels[0], 15, this.topY + 25 + 10, 0, -1);
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.serverLabel, 15, this.topY + 50 + 10, 0, -1);
        }
    }

    @Override
    public final void update() {
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        switch (hitbox.type) {
            case 1002:
                if (!this.agreeBox.isChecked()) {
                    GameData.getInstance().getScreen().showStatus(Strings.agreeRequiredText, -1);
                    return;
                }
                this.navigator.openMenu();
                this.navigator.openMenu();
                // These copies must happen before buildRecord, which writes userName and password
                // from these fields but reads the server text directly from its input.
                this.userName = this.nameField.getText();
                this.password = this.passwordField.getText();
                LoginScreen.connectToServer();
                Packet rec = null;
                try {
                    // buildRecord runs twice and builds a new packet each time with the same
                    // content; only the second packet is sent and then closed in finally.
                    IntroScreen.packet = this.buildRecord();
                    rec = this.buildRecord();
                    rec.send();
                    return;
                } catch (Exception e) {
                    GameUtil.noOp4();
                    return;
                } finally {
                    if (rec != null) {
                        rec.close();
                    }
                }
            case 1003:
                this.focusedItem = new HelpPanel(this);
                this.addItem(this.focusedItem);
        }
    }

    /**
     * Writes name, password and server, then seedKey, a platformId byte, and the minSize and
     * maxSize ints. If a write throws, the partly written packet is still returned; null comes
     * back only if creating it failed.
     */
    private Packet buildRecord() {
        Packet rec = null;
        try {
            rec = Packet.createAction((byte) -128);
            rec.writeString(this.userName);
            rec.writeString(this.password);
            rec.writeString(this.serverField.getText());
            rec.writeString(GameData.getInstance().seedKey);
            rec.writeByte(GameData.getInstance().platformId);
            rec.writeInt(GameData.getInstance().minSize);
            rec.writeInt(GameData.getInstance().maxSize);
        } catch (Exception e) {
            GameUtil.noOp4();
        }
        return rec;
    }
}
