/*
 * Reacts to the dialog being cancelled, by the back key or by EnterKeyListener calling cancel, by
 * posting a DismissTask to the game thread, which reads these fields.
 */
package com.welverex.cthh;

import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;

final class DismissListener implements DialogInterface.OnCancelListener {
    final TextInputDialogTask dialogTask;
    final EditText editText;

    DismissListener(TextInputDialogTask dialogTask, EditText editText) {
        this.dialogTask = dialogTask;
        this.editText = editText;
    }
    @Override
    public final void onCancel (DialogInterface dialog) {
        Gdx.app.postRunnable( new DismissTask(this) );
    }
}
