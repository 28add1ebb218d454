/*
 * Text input whose onTextChanged looks up the current username among its owner screen's saved
 * accounts, so that typing a known name fills in the stored password.
 */
package com.app.login;

import com.ui.screen.Screen2;
import com.ui.EventQueue;

final class LoginField extends EventQueue {

    private LoginScreen owner;

    public LoginField(LoginScreen owner, int posX, int posY, int maxLen, String label, Screen2 handler, int id, int type) {
        super(posX, posY, 120, label, handler, -11, 0);
        this.owner = owner;
    }

    @Override
    public final void onTextChanged() {
        // Runs on each text change.
        this.owner.selectAccount(this.owner.usernameField.getText());
    }
}
