/*
 * Posted by CancelClickListener to run on the game thread; it only hides the soft keyboard from
 * the dialog's EditText and leaves the input listener uncalled.
 */
package com.welverex.cthh;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTask implements Runnable {
    private CancelClickListener parent;

    HideKeyboardTask(CancelClickListener cancelClickListener) {
        parent = cancelClickListener;
    }

    @Override
    public final void run () {
        ((InputMethodManager)parent.dialogTask.launcher.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(parent.editText.getWindowToken(), 0);
    }

}
