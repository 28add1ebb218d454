/*
 * Handles the dialog's negative button by posting a HideKeyboardTask to the game thread, which
 * only closes the soft keyboard; the typed text never reaches the listener.
 */
package com.welverex.cthh;

import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final TextInputDialogTask dialogTask;
    final EditText editText;

    CancelClickListener(TextInputDialogTask dialogTask, EditText editText) {
        this.dialogTask = dialogTask;
        this.editText = editText;
    }
    @Override
    public final void onClick (DialogInterface dialog, int which) {
        Gdx.app.postRunnable( new HideKeyboardTask(this) );
    }
}
