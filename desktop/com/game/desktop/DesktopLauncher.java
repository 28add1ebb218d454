package com.game.desktop;

import com.app.screen.TextInputHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.game.GameApp;
import javax.swing.JOptionPane;

/**
 * Runs the game in a desktop window through libGDX's LWJGL3 backend: the host's part that
 * AndroidLauncher does on Android, and no more: the window, and the text-input dialog that the
 * game asks its host for (libGDX's own desktop dialog does nothing).
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Cái Thế Hào Hiệp");
        config.setWindowedMode(960, 540);
        // as AndroidLauncher registers itself: the dialog is shown off the render thread, and its
        // text goes back to the game on that thread
        com.appsflyer.a_2.a((TextInputHandler) (listener, title, text, hint) -> new Thread(() -> {
            Object input = JOptionPane.showInputDialog(null, hint, title, JOptionPane.PLAIN_MESSAGE, null, null, text);
            if (input != null) Gdx.app.postRunnable(() -> listener.input(input.toString()));
        }).start());
        new Lwjgl3Application(GameApp.getInstance(), config);
    }
}
