/*
 * Entry activity that gates the game. It checks the device's OpenGL ES version, then on Android
 * 6.0 and later makes sure the storage and phone-state permissions are granted before starting
 * AndroidLauncher and finishing itself. Without OpenGL ES 2.0 it shows a non-cancelable exit
 * dialog. A refused permission shows a dialog whose buttons either retry the request through
 * PermissionRetryClickListener or quit through ExitAppClickListener.
 */
package com.welverex.cthh;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Kept so PermissionRetryClickListener can hand this activity back to requestPermissions.
     */
    Activity activity;
    /**
     * The same array is used for the first request and for every retry.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Returns true only when every listed permission is granted; a null context, a null array or
     * an empty array also yields true.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        this.getSupportActionBar().hide();
        // Kiem tra thu vien OpenGL da ho tro
        PackageManager pm = getPackageManager();
        FeatureInfo[] list = pm.getSystemAvailableFeatures();
        // The last reported feature is read as the GL ES entry; a version string such as "2.0"
        // parses to 2.0 and passes, while "1.1" fails.
        FeatureInfo fi = list[list.length-1];
        float version = Float.parseFloat(fi.getGlEsVersion());

        if(version< 2.0) {

            AlertDialog.Builder adb = new AlertDialog.Builder (this);

            adb.setTitle ("Lỗi");
            adb.setMessage ("Thiết bị của bạn không đáp ứng yêu cầu thư viện đồ họa OpenGL 2.0.");
            // Not cancelable, so the only way out is the button that finishes the activity.
            adb.setCancelable (false).setPositiveButton("Thoát", new FinishActivityClickListener(this));

            AlertDialog alertDialog = adb.create();

            alertDialog.show ();
        } else {

            // Runtime permissions exist only from Android 6.0 (M); older versions grant them at
            // install time and go straight to the launcher.
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!hasPermissions(this, permissions)) {
                    ActivityCompat.requestPermissions(this,permissions, 1);
                } else {
                    Intent mainIntent = new Intent(this, AndroidLauncher.class);
                    startActivity(mainIntent);
                    // finish removes this gate from the back stack, so Back from the game does not
                    // return here.
                    finish();
                }

            } else {

                Intent mainIntent = new Intent(this, AndroidLauncher.class);
                startActivity(mainIntent);
                finish();

            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // 1 is the request code passed by both requestPermissions calls.
        switch (requestCode) {
            case 1:
            {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result, WRITE_EXTERNAL_STORAGE, decides; the other two
                    // entries are not checked.
                    Intent mainIntent = new Intent(this, AndroidLauncher.class);
                    startActivity(mainIntent);
                    finish();

                } else {

                    AlertDialog.Builder adb = new AlertDialog.Builder (this);

                    adb.setTitle ("Thông báo");
                    adb.setMessage ("Vui lòng cấp quyền lưu trữ dữ liệu vào thẻ nhớ.");
                    // Positive button asks again, negative button finishes; the dialog is
                    // non-cancelable, so one of the two must be chosen.
                    adb.setCancelable (false).setPositiveButton("Đồng ý", new PermissionRetryClickListener(this)).setNegativeButton("Từ chối", new ExitAppClickListener(this));

                    AlertDialog alertDialog = adb.create();

                    alertDialog.show ();
                }
                return;
            }
        }
    }
}
