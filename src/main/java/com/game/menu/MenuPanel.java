/*
 * Builds a small settings panel of check boxes whose starting states come from ConfigStore flags
 * and whose changes go back to SoundManager or ConfigStore. When the navigator is a PacketHandler
 * the panel is taller, gets four toggles and uses a different title; otherwise it gets only the
 * first two toggles. Each toggle carries its own event id, and handleEvent picks the action by
 * that id.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.game.bubble.ConfigStore;
import com.app.login.PacketHandler;
import com.app.screen.SoundManager;
import com.ui.CheckBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

public final class MenuPanel extends PlainScreen {

    private CheckBox soundToggle;
    private CheckBox musicToggle;
    /**
     * These two toggles are only created when the navigator is a PacketHandler; otherwise these
     * fields stay null.
     */
    private CheckBox vibrationToggle;
    private CheckBox hintToggle;

    public MenuPanel(ScreenManager navigator) {
        this.navigator = navigator;
        // Rows step 25 px down from y = 40. Four rows end at y = 115 inside the 150 px panel, and
        // two rows end at y = 65 inside the 100 px one.
        if (navigator instanceof PacketHandler) {
            resizeAndCenter(180, 150);
            soundToggle = addButtonAt(15, 40, Strings.soundOption, 1001);
            soundToggle.setChecked(ConfigStore.getInstance().isFlagSet(1));
            musicToggle = addButtonAt(15, 65, Strings.musicOption, 1002);
            musicToggle.setChecked(ConfigStore.getInstance().isFlagSet(0));
            vibrationToggle = addButtonAt(15, 90, Strings.vibrationOption, 1003);
            vibrationToggle.setChecked(ConfigStore.getInstance().isFlagSet(10));
            hintToggle = addButtonAt(15, 115, Strings.hintOption, 1004);
            hintToggle.setChecked(ConfigStore.getInstance().isFlagSet(11));
        } else {
            resizeAndCenter(180, 100);
            soundToggle = addButtonAt(15, 40, Strings.soundOption, 1001);
            soundToggle.setChecked(ConfigStore.getInstance().isFlagSet(1));
            musicToggle = addButtonAt(15, 65, Strings.musicOption, 1002);
            musicToggle.setChecked(ConfigStore.getInstance().isFlagSet(0));
        }
    }

    @Override
    public final void handleKey(int state) {}

    @Override
    public final void handleEvent(int type, Object data, Widget source) {
        switch (type) {
            case 1001:
                SoundManager.getInstance().setMusicEnabled(soundToggle.isChecked());
                break;
            case 1002:
                SoundManager.getInstance().setSoundEnabled(musicToggle.isChecked());
                break;
            // Ids 1003 and 1004 belong to the toggles built only in the PacketHandler branch. They
            // write flags 10 and 11, the same flags the constructor reads, so a new panel starts
            // from the value set here.
            case 1003:
                ConfigStore.getInstance().setFlag(10, vibrationToggle.isChecked());
                break;
            case 1004:
                ConfigStore.getInstance().setFlag(11, hintToggle.isChecked());
                break;
        }
    }

    @Override
    public final void paint(GameCanvas g) {
        // The title uses the same navigator test as the constructor, so the title always matches
        // the panel's height and toggle count.
        if (navigator instanceof PacketHandler) {
            drawPanel(g, posX, posY, width, height, Strings.panelTitles[3], (byte) 2, false);
        } else {
            drawPanel(g, posX, posY, width, height, Strings.settingsTitle, (byte) 2, false);
        }
    }

    @Override
    public final void drawItem(Hitbox2 drawobj, int state, int mbutton) {
    }

    @Override
    public final void update() {
    }
}
