/*
 * Shows a multi-line message with two buttons. showText removes focused items, clears the
 * navigator's screens, sizes this panel and splits the text into lines; it must run before paint,
 * since lines is set only there. The left button (1001) closes the panel, copies
 * VersionScreen.showVersion into needsReset and calls GameData's connect. The right button (1002)
 * releases and exits the application.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.VersionScreen;
import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.GameApp;
import com.ui.ActionButton;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class ReconnectScreen extends MenuScreen {
    private String[] lines;
    private String title = Strings.d;

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        int panelWidth = width;
        int panelHeight = height;
        String panelTitle = title;

        // The current translation is saved so it can be restored after the frame is drawn at 0, 0,
        // and then moved to the content origin for the text.
        int originalX = canvas.getTranslateX();
        int originalY = canvas.getTranslateY();

        drawBorderedBox(canvas, 0, 0, panelWidth, panelHeight, -10, 0, 0);
        drawFramedBox(canvas, 2, 0, panelWidth - 4, 27, -3);
        drawBorderedBox(canvas, 0, 0, panelWidth, panelHeight, -1, 0, 0);
        FontStyle.drawStyledAt(FontStyle.underlineStyle, canvas, panelTitle, (short) panelWidth / 2, 15, 2, -1, -16777216);
        drawFramedBox(canvas, 2, 27, panelWidth - 4, panelHeight - 3 - 27, -4);

        drawOffset(canvas, originalX, originalY);
        drawOffset(canvas, posX + 4, posY + getRowHeight());

        // Lines are centred vertically around the middle of the content area
        for (int i = 0; i < lines.length; i++) {
            // With 3 lines and a content bottom of 100, the lines land at y 38, 50 and 62, 12
            // pixels apart.
            FontStyle.drawText(canvas, lines[i], (width - 8) / 2, getContentBottom() / 2 + 6 + i * 12 - lines.length * 6, 2, -1);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int row, int col) {
        switch (hitbox.type) {
            case 1001:
                goBack();
                VersionScreen.needsReset = VersionScreen.showVersion;
                GameData.getInstance().connect();
                break;
            case 1002:
                goBack();
                GameApp.release();
                GameApp.exit();
                break;
        }
    }

    public final void showText(String text, ScreenManager navigator) {
        // Focused items are removed from the navigator and its current screen before all screens
        // are cleared, so no popup survives the reset.
        navigator.removeItem(navigator.focusedItem);
        if (navigator.getCurrent() != null) {
            navigator.getCurrent().removeItem(navigator.getCurrent().focusedItem);
        }
        navigator.clearAllScreens();

        screenType = 4;
        this.navigator = navigator;
        resizeAndCenter(200, 140);
        items.clear();
        lines = text.split("\n");

        ActionButton left = addLeftButton(Strings.eY, 1001);
        // Both buttons are lifted 8 pixels from their default positions.
        left.set(left.posX, left.posY - 8);

        ActionButton right = addRightButton(Strings.eZ, 1002);
        right.set(right.posX, right.posY - 8);
    }

    @Override
    public final void update() {
    }
}
