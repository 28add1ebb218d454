package com.game.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.game.GameApp;

/**
 * Runs the game in a desktop window through libGDX's LWJGL3 backend: the host's part that
 * AndroidLauncher does on Android, and no more.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Cái Thế Hào Hiệp");
        config.setWindowedMode(960, 540);
        new Lwjgl3Application(GameApp.getInstance(), config);
    }
}
