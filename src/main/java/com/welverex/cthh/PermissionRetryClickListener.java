/*
 * Positive button of the permission dialog: requests the same permissions with code 1, so the
 * answer returns to onRequestPermissionsResult and the cycle repeats until they are granted or the
 * user exits.
 */
package com.welverex.cthh;

import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

final class PermissionRetryClickListener implements DialogInterface.OnClickListener {
    private MainActivity activity;

    PermissionRetryClickListener(MainActivity myActivity) {

        activity = myActivity;

    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {

        ActivityCompat.requestPermissions(activity.activity,activity.permissions, 1);

    }

}
