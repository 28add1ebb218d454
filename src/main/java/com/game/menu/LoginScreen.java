/*
 * A form with name, number and code text fields whose OK button (id 1002) records the entered name
 * and code, starts a server connection and sends a request built from the fields and the GameData
 * size bounds. Each construction stores the screen in a static that getInstance returns.
 * handleEvent does nothing, so the fields are read only when the form is submitted.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.GameData;
import com.ui.EventQueue;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

public final class LoginScreen extends PlainScreen
{
    /**
     * Replaced by every new LoginScreen and null until the first one is built.
     */
    private static LoginScreen instance;
    public String nameValue;
    public String codeValue;
    /**
     * Base y of the label rows; the labels are drawn at rowY+10, +35 and +60, which is 45, 70 and
     * 95.
     */
    private int rowY;
    private EventQueue nameField;
    private EventQueue numberField;
    private EventQueue codeField;

    public LoginScreen(ScreenManager manager)
    {
        this.navigator = manager;
        instance = this;
        this.resizeAndCenter(210, 147);
        this.rowY = 35;
        this.nameField = this.addTextInput(74, 34, 124, "", this, 0);
        (this.nameField).maxLength = 16;
        this.numberField = this.addTextInput(74, 60, 124, "", this, 1);
        this.codeField = this.addTextInput(74, 86, 124, "", this, 1);
        this.addCenterButton(Strings.labelOk, 1002);
    }

    public static LoginScreen getInstance()
    {
        return instance;
    }

    private Packet buildPacket()
    {
        // A caught failure returns whatever was assigned: null if creating the packet failed, or a
        // partly written packet if a later write failed.
        Packet packet = null;

        try
        {
            (packet = Packet.createAction((byte) -124)).writeString(this.nameValue);
            packet.writeString(this.numberField.getText());
            packet.writeString(this.codeValue);
            packet.writeInt((GameData.getInstance()).minSize);
            packet.writeInt((GameData.getInstance()).maxSize);
        }
        catch (Exception e)
        {
            GameUtil.noOp4();
        }

        return packet;
    }

    public final void handleKey(int key) {}

    public final void handleEvent(int id, Object data, Widget source)
    {
    }

    public final void paint(GameCanvas canvas)
    {
        this.drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.titlePanel, (byte) 2, true);
        // The field labels are hidden while the screen is pending.
        if(!this.isPending())
        {
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.labelNames[0], 15, this.rowY + 10, 0, -1);
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.labelNumber, 15, this.rowY + 25 + 10, 0, -1);
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.labelCode, 15, this.rowY + 50 + 10, 0, -1);
        }
    }

    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        switch(hitbox.type)
        {
            case 1002:
                this.navigator.openMenu();
                this.navigator.openMenu();
                // The name and code are captured before the packets are built, because buildPacket
                // reads these two fields.
                this.nameValue = this.nameField.getText();
                this.codeValue = this.codeField.getText();
                com.app.login.LoginScreen.connectToServer();
                Packet packet = null;

                try
                {
                    // one copy is kept for later reuse, a separate one is sent now
                    IntroScreen.packet = this.buildPacket();
                    packet = this.buildPacket();
                    packet.send();
                }
                catch (Exception e)
                {
                    GameUtil.noOp4();
                }
                finally
                {
                    // The sent packet is closed even if sending throws; the copy kept in
                    // IntroScreen is a separate build and is not closed here.
                    if(packet != null)
                        packet.close();

                }
            default:
                break;
        }
    }

    public final void update()
    {
    }
}
