/*
 * Shows a three-button menu under a status line. Button 100 just closes it. Button 101 closes it,
 * sends packet 48 and disables the shop menu. Button 102 asks for confirmation with prompt id
 * 2003; when that prompt is confirmed, drawItem receives 2003, closes the menu, disables the shop
 * menu and sends packet 49.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class MainMenu extends PlainScreen {
    public MainMenu(ScreenManager navigator) {
        this.navigator = navigator;
        resizeAndCenter(240, 170);
        showFooter = false;

        // The buttons share x and are spaced 30 pixels apart. Their ids are the hit box types
        // handled in drawItem.
        addItem(addButton(width / 2 - 37, 70, Strings.mm[0], this, 100, 7));
        addItem(addButton(width / 2 - 37, 100, Strings.mm[1], this, 101, 7));
        addItem(addButton(width / 2 - 37, 130, Strings.mm[2], this, 102, 7));
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        drawPanel(canvas, posX, posY, width, height, Strings.dK, (byte) 2, showFooter);

        if (isPending()) {
            return;
        }

        // When the handler's status text is non-empty, it is shown between two surrounding
        // strings; otherwise a fixed line takes its place.
        if (PacketHandler.statusText.length() > 0) {
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.eU + PacketHandler.statusText + Strings.eV, width / 2, 44, 2, -2560, -16777216);
        } else {
            FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.eW, width / 2, 44, 2, -2560, -16777216);
        }

        FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.eX, width / 2, 57, 2, -2560, -16777216);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        switch (hitbox.type) {
            case 100:
                goBack();
                break;
            case 101:
                goBack();
                new Packet((byte) 48).send();
                ShopMenu.getInstance().setEnabled(false);
                break;
            case 102:
                GameData.getInstance().getScreen().showPrompt(Strings.eT, 2003, this);
                break;
            // Reached only through the prompt from case 102, unlike 101, which acts at once.
            case 2003:
                goBack();
                ShopMenu.getInstance().setEnabled(false);
                new Packet((byte) 49).send();
                break;
        }
    }

    @Override
    public final void update() {
    }
}
