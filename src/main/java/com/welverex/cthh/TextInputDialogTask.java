/*
 * Builds and shows the native text-entry dialog on the UI thread and holds the state its listeners
 * share. run creates a single-line EditText prefilled with initialText and wires the OK, Cancel
 * and cancel callbacks. It then forces the keyboard open and attaches the Enter handler last. Each
 * listener hands its work to the game thread, where SubmitInputTask or DismissTask calls the
 * TextInputListener.
 */
package com.welverex.cthh;

import android.app.AlertDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.badlogic.gdx.Input.TextInputListener;

final class TextInputDialogTask implements Runnable {
    final AndroidLauncher launcher;

    final String initialText;
    final String title;
    final String hint;
    final TextInputListener listener;
    /**
     * Set by EnterKeyListener and read and cleared by DismissTask, so an Enter confirmation can be
     * told apart from a plain cancel.
     */
    boolean inputConfirmed;
    /**
     * DismissTask compares this with initialText to decide whether to reopen the dialog.
     */
    String lastValue;

    TextInputDialogTask (AndroidLauncher launcher, String initialText, String title, String hint,
                         TextInputListener listener) {
        this.launcher = launcher;
        this.initialText = initialText;
        this.title = title;
        this.hint = hint;
        this.listener = listener;
    }

    @Override
    public final void run () {
        this.lastValue = this.initialText;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.launcher.appContext);

        final EditText editText = new EditText(this.launcher.appContext);

        builder.setTitle(this.title);
        editText.setHint(this.hint);
        editText.setText(this.initialText);
        editText.setSingleLine();
        builder.setView(editText);

        builder.setPositiveButton(this.launcher.appContext.getString(android.R.string.ok), new PositiveClickListener(this, editText));

        builder.setNegativeButton(this.launcher.appContext.getString(android.R.string.cancel), new CancelClickListener(this, editText));

        builder.setOnCancelListener(new DismissListener(this, editText));

        AlertDialog dialog = builder.show();
        // Places the cursor after the prefilled text.
        editText.setSelection(editText.getText().length());
        ((InputMethodManager) this.launcher.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.SHOW_FORCED, 0);

        // Attached after show() because EnterKeyListener needs the created dialog in order to
        // cancel it.
        editText.setOnKeyListener(new EnterKeyListener(this, editText, dialog));
    }

}
