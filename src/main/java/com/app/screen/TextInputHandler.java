package com.app.screen;

import com.badlogic.gdx.Input.TextInputListener;

/**
 * Interface for showing a platform text input dialog.
 */
public interface TextInputHandler {

   /**
    * Display a text input dialog to the user.
    * @param listener callback receiving the input result
    * @param title dialog title text
    * @param text initial text content
    * @param hint hint text shown when empty
    */
   void showTextInput(TextInputListener listener, String title, String text, String hint);
}
