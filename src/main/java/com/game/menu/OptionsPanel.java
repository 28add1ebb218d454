/*
 * Both icon buttons share one SelectionGroup with id 1000, so choosing either one updates
 * toggle.state and reaches handleEvent with that id. State 0 stands for the flag being set and
 * state 1 for it being cleared. The same mapping is used when the group is seeded from ConfigStore
 * and when the choice is written back.
 */
package com.game.menu;

import com.game.bubble.ConfigStore;
import com.game.bubble.Hitbox2;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

/**
 * Two-option toggle bound to config flag 9: the game's own on-screen keyboard, or the device's text input.
 */
public final class OptionsPanel extends PlainScreen {
    private SelectionGroup toggle;

    public OptionsPanel(ScreenManager manager) {
        this.navigator = manager;
        resizeAndCenter(180, 100);
        this.toggle = new SelectionGroup(1000, ConfigStore.getInstance().isFlagSet(9) ? 0 : 1);
        addIconButton(15, 40, Strings.optionEnabledLabel, this, this.toggle);
        addIconButton(15, 65, Strings.optionDisabledLabel, this, this.toggle);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
        switch (id) {
            case 1000:
                // The flag is written on every 1000 event. State 1 also shows optionDisabledNotice
                // through the navigator.
                ConfigStore.getInstance().setFlag(9, this.toggle.state == 0);
                if (this.toggle.state == 1) {
                    this.navigator.showStatus(Strings.optionDisabledNotice, -1);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void paint(GameCanvas g) {
        drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.optionsPanelTitle, (byte) 2, false);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
    }

    @Override
    public final void update() {
    }
}
