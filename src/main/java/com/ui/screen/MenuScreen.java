/*
 * Base for dialog-style screens. It sizes and centers itself in the game area, adds footer
 * buttons, a close button and text inputs, and routes their action codes. Some negative codes are
 * handled here, others go to navigator, and any other code goes to the parent of the widget that
 * raised it. A 28-unit title strip and an optional 32-unit footer are reported as hit boxes, and
 * goBack tears the screen down through navigator.
 */
package com.ui.screen;

import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.EventQueue;

import java.util.Vector;

public abstract class MenuScreen extends Screen2 {

    public ScreenManager navigator;
    public com.game.bubble.CameraBounds titleBar;
    public boolean showFooter = true;
    private ActionButton closeButton;

    public MenuScreen() {
        // goBack removes every screen of this type from navigator; PlainScreen changes the type to
        // 1.
        screenType = 3;
    }

    public final ActionButton addCenterButton(String text, int actionCode) {
        // Footer buttons sit at height - 29, inside the 32-unit footer band; for example, a width
        // of 200 puts this button at x = 63.
        return addButton(width / 2 - 37, height - 32 + 3, text, this,
                actionCode, -8 + 15);
    }

    public final CheckBox addButtonAt(int x, int y, String text, int actionCode) {
        return addLabel(x, y, text, this, actionCode);
    }

    public final EventQueue addInputField(int x, int y, int width,
            String text, int index) {
        // EventQueue inputs built by addTextInput carry action code -11, which handleAction maps
        // to focusNext.
        return addTextInput(x, y, width, text, this, 0);
    }

    @Override
    public void handleKeyData(int slot, Object data) {
    }

    @Override
    public void drawItem(Hitbox2 area, int x, int y) {
    }

    public final ActionButton addLeftButton(String text, int actionCode) {
        return addButton(width / 2 - 73 + 8, height - 32 + 3, text, this,
                actionCode, -8);
    }

    public final void resizeAndCenter(int width, int height) {
        setSize(width, height);
        set(GameData.getInstance().gameWidth / 2 - width / 2,
                GameData.getInstance().gameHeight / 2 - height / 2);
        if (closeButton == null) {
            // The close button is created once, with action code -7 so that it triggers goBack;
            // later calls only move it to the new top-right corner.
            closeButton = addButton(this.width - 26, 4, "", this, -7, 6);
        } else {
            closeButton.set(this.width - 26, 4);
        }
    }

    @Override
    public final void handleAction(int actionType, Object data, Widget widget) {
        if (widget instanceof DrawableElement) {
            DrawableElement element = (DrawableElement) widget;
            switch (actionType) {
                case -11:
                    focusNext();
                    return;
                case -10:
                    com.game.GameApp.release();
                    com.game.GameApp.exit();
                    return;
                case -9:
                    // Slides in a new login screen from 1000 units off one random edge, unless a
                    // login screen is already current.
                    if (GameData.getInstance().getScreen() instanceof com.app.login.LoginScreen) {
                        goBack();
                    } else {
                        ScreenManager backScreen = com.app.login.LoginScreen.createScreen();
                        backScreen.slideTo(1000);
                        GameData.getInstance().setScreen(backScreen);
                    }
                    return;
                case -7:
                    goBack();
                    return;
                case -8:
                case -6:
                case -5:
                case -4:
                case -3:
                case -1:
                    navigator.handleAction(actionType, data, widget);
                    return;
            }
            // Codes not handled above go to the parent: as a synthetic Hitbox2 of that type when
            // there is no data, otherwise as an event.
            if (data == null) {
                element.parent.drawItem(new Hitbox2(actionType, 0, 0, 0, 0,
                        null, widget), 0, 0);
            } else {
                element.parent.handleEvent(actionType, data, widget);
            }
        }
    }

    @Override
    public final void enter() {
    }

    public final ActionButton addRightButton(String text, int actionCode) {
        return addButton(width / 2 + 5, height - 32 + 3, text,
                this, actionCode, -8);
    }

    @Override
    public Vector getHitBoxes() {
        // The title bar is built on the first call and kept; both boxes are tagged with type
        // -9999.
        if (titleBar == null) {
            titleBar = new com.game.bubble.CameraBounds((byte) 0, 0, 0, width, 28, 1, 1);
            titleBar.setFollowed(this);
        }
        Vector boxes = new Vector();
        boxes.addElement(new Hitbox2(-9999, 0, 0, titleBar.width, titleBar.height,
                titleBar, this));
        if (showFooter) {
            boxes.addElement(new Hitbox2(-9999, 0, height - 32, titleBar.width,
                    height, titleBar, this));
        }
        return boxes;
    }

    public int getRowHeight() {
        return 29;
    }

    public void onBack() {
    }

    public final int getContentBottom() {
        // With the footer shown, content ends above both the footer band and a second 32-unit
        // margin; for example, height 300 gives 236 with the footer, or 267 without it.
        return !showFooter ? height - 32 - 1 : height - 32 - 32;
    }

    public final void removeCloseButton() {
        removeItem(closeButton);
    }

    public final void goBack() {
        releaseBuffer();
        onBack();
        navigator.removeScreensOfType(screenType);
        // Returning to a type-0 screen clears the ready flag, which makes IconLoader drop its
        // queued panels.
        if (GameData.getInstance().getScreen().getCurrent().screenType == 0) {
            GameData.getInstance().ready = false;
        }
    }
}
