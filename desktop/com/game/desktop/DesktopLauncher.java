package com.game.desktop;

import com.app.screen.TextInputHandler;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.game.GameApp;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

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
        // text goes back to the game on that thread; as AndroidLauncher's, its field starts with the
        // text and the caret after it (JOptionPane's own input field starts with it all selected, so
        // the first key typed replaced it)
        com.appsflyer.a_2.a((TextInputHandler) (listener, title, text, hint) -> new Thread(() -> {
            JTextField field = new JTextField(text, 24);
            field.setCaretPosition(text.length());
            JOptionPane pane = new JOptionPane(new Object[] { hint, field }, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = pane.createDialog(title);
            dialog.addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                    field.requestFocusInWindow();
                }
            });
            dialog.setVisible(true);
            dialog.dispose();
            if (Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())) Gdx.app.postRunnable(() -> listener.input(field.getText()));
        }).start());
        new Lwjgl3Application(GameApp.getInstance(), config);
    }
}
