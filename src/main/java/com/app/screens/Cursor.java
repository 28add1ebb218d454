package com.app.screens;

import com.ui.screen.DrawableElement;

/**
 * An element whose taps are handled by its screen: ScreenManager.handlePress hands the released
 * box to the screen's drawItem instead of the element's.
 */
public abstract class Cursor extends DrawableElement {
}
