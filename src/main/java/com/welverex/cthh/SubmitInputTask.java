/*
 * Runs on the game thread after OK: it hides the soft keyboard, then passes the EditText's current
 * text to the TextInputListener, without checking or resetting inputConfirmed as DismissTask does.
 */
package com.welverex.cthh;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class SubmitInputTask implements Runnable {
    private PositiveClickListener parent;

    SubmitInputTask(PositiveClickListener posititveClickListener) {
        parent = posititveClickListener;
    }

    @Override
    public final void run () {
        ((InputMethodManager)parent.dialogTask.launcher.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parent.editText.getWindowToken(), 0);
        parent.dialogTask.listener.input(parent.editText.getText().toString());
    }

}
