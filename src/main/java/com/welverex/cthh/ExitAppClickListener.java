/*
 * Negative button of the permission-refused dialog: finishing MainActivity ends the app without
 * ever starting the game launcher.
 */
package com.welverex.cthh;

import android.content.DialogInterface;

final class ExitAppClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    ExitAppClickListener(MainActivity myActivity) {

        activity = myActivity;

    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {

        activity.finish ();

    }

}
