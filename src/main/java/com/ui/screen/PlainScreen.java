/*
 * Menu screen of type 1, so goBack removes type-1 screens.
 */
package com.ui.screen;

public abstract class PlainScreen extends MenuScreen {
	public PlainScreen() {
		screenType = 1;
	}
}
