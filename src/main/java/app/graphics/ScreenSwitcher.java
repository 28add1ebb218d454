/*
 * Keeps the libGDX Game passed to attach in a static field so showScreen can switch screens from
 * anywhere; attach must run first.
 */
package app.graphics;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;

public final class ScreenSwitcher {
	private static Game game;
	public static ScreenSwitcher attach(final Game game) {
		ScreenSwitcher.game = game;
		return new ScreenSwitcher();
	}
	public static void showScreen(final Screen screen) { game.setScreen(screen); }
}
