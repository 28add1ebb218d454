/*
 * Runs on the game thread after the dialog is cancelled. It hides the keyboard, then either
 * delivers the typed text or reopens the dialog.
 */
package com.welverex.cthh;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class DismissTask implements Runnable {
    private DismissListener parent;

    DismissTask(DismissListener dismissListener) {
        parent = dismissListener;
    }

    @Override
    public final void run () {
        ((InputMethodManager)parent.dialogTask.launcher.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parent.editText.getWindowToken(), 0);
        // inputConfirmed is cleared before delivery so a later cancel does not deliver again;
        // otherwise, because run sets lastValue to initialText, the dialog is reopened with the
        // same arguments unless lastValue was changed.
        if (parent.dialogTask.inputConfirmed) {
            parent.dialogTask.inputConfirmed = false;
            parent.dialogTask.listener.input(parent.editText.getText().toString());
        } else if (parent.dialogTask.initialText.equals(parent.dialogTask.lastValue)) {
            // show again
            parent.dialogTask.launcher.showTextInput(parent.dialogTask.listener, parent.dialogTask.title, parent.dialogTask.initialText, parent.dialogTask.hint);
        }
    }

}
