/*
 * A GameScreen whose tabs carry only the chat label, with no override label.
 */
package com.game.menu;

import com.ui.screen.ScreenManager;

public final class DefaultGameScreen extends GameScreen {

    public DefaultGameScreen(ScreenManager navigator, int defaultCategoryIndex) {
        super(navigator, defaultCategoryIndex, null);
    }

}
