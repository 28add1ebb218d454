/*
 * Handles the dialog's OK button by posting a SubmitInputTask to the game thread, where the text
 * in editText is passed to the game's listener.
 */
package com.welverex.cthh;

import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;

final class PositiveClickListener implements DialogInterface.OnClickListener {
    final TextInputDialogTask dialogTask;
    final EditText editText;

    PositiveClickListener(TextInputDialogTask dialogTask, EditText editText) {
        this.dialogTask = dialogTask;
        this.editText = editText;
    }
    @Override
    public final void onClick (DialogInterface dialog, int which) {
        Gdx.app.postRunnable( new SubmitInputTask(this) );
    }
}
