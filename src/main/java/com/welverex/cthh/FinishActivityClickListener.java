/*
 * Exit button of the OpenGL ES check dialog: finishes MainActivity, and since no launcher intent
 * was started, the app ends there.
 */
package com.welverex.cthh;

import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    FinishActivityClickListener(MainActivity myActivity) {

        activity = myActivity;

    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {

        activity.finish ();

    }

}
