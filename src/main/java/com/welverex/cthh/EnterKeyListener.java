/*
 * Treats Enter in the text field as confirmation. It marks the dialog task confirmed, hides the
 * keyboard and cancels the dialog, which leads through DismissListener to DismissTask delivering
 * the text.
 */
package com.welverex.cthh;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class EnterKeyListener implements View.OnKeyListener {
    private TextInputDialogTask dialogTask;
    private EditText editText;
    private AlertDialog dialog;

    EnterKeyListener(TextInputDialogTask dialogTask, EditText editText, AlertDialog dialog) {
        this.dialogTask = dialogTask;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey (View v, int keyCode, KeyEvent event) {
        // 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so only the Enter press triggers
        // this, not its release.
        if (event.getAction() == 0) {
            if (keyCode == 66) {
                this.dialogTask.inputConfirmed = true;
                ((InputMethodManager)this.dialogTask.launcher.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
                this.dialog.cancel();
            }
        }
        // Returning false lets the EditText still handle the key itself.
        return false;
    }

}
