/*
 * Hosts the libGDX game. onCreate starts crash reporting and attribution tracking, initializes the
 * shared GameApp and installs its purchase resolver. It then runs Repro setup for three known
 * package names and passes device identifiers to Repro and AppsFlyer. showTextInput lets the game
 * open a native text dialog by posting a TextInputDialogTask, and the dialog classes reach back
 * through appContext. onDestroy releases the purchase handler set up in onCreate, and onResume
 * forwards a notification id found in the launching intent.
 */
package com.welverex.cthh;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;
import com.game.GameApp;
import com.app.screen.TextInputHandler;

import io.fabric.sdk.android.Fabric;
import io.repro.android.Repro;

public class AndroidLauncher extends AndroidApplication
        implements
        TextInputHandler {

    private static final String TAG = AndroidLauncher.class.getSimpleName();
    private String packageName;

    /**
     * Set to this activity in onCreate before the game is initialized; every dialog and keyboard
     * task gets its Context from here.
     */
    Context appContext;

    @Override
    public final void showTextInput(TextInputListener telegramDialog, String title, String initialText, String hint) {
        // The game calls this from its own thread, so the dialog is built on the Android UI thread
        // through the inherited handler.
        handler.post( new TextInputDialogTask(this, initialText, title, hint, telegramDialog));
    }

    // IMEI followed by ANDROID_ID, or "Android" when ANDROID_ID can't be read
    private static String getDeviceIdentifier(Context context) {
        // Starts empty so each successful read is appended; if both reads succeed the result is
        // the IMEI immediately followed by ANDROID_ID with no separator.
        String did = "";
        try {
            TelephonyManager tel = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tel.getDeviceId();
            did += deviceId;
        } catch (Exception e) {
            // device id unavailable, continue with ANDROID_ID only
        }
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            did += androidId;
        } catch (Exception e) {

            // A failed ANDROID_ID read shows a toast and replaces the whole result with "Android",
            // dropping any IMEI already appended.
            Toast.makeText(context, "Mã lỗi 99.", Toast.LENGTH_LONG).show();

            did = "Android";
        }
        return did;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        AppsFlyerLib.getInstance().startTracking(this.getApplication(), "YOUR_APPSFLYER_DEV_KEY");

        appContext = this;
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Keeps the screen awake while the game runs.
        config.useWakelock = true;

        com.appsflyer.a_2.a((TextInputHandler) this);
        // GameApp is a singleton, so the same instance given to libGDX here receives the purchase
        // resolver below.
        initialize(GameApp.getInstance(), config);
        packageName = getApplicationContext().getPackageName();
        // PurchaseStoreSetup configures the store and starts IAP in its constructor, so init()
        // runs only after the resolver is in place.
        GameApp.getInstance().purchaseHandler.setPlatformResolver(new PurchaseStoreSetup(GameApp.getInstance(), packageName));
        GameApp.getInstance().purchaseHandler.init();

        // Only these three package names get Repro setup; any other package skips it but still
        // reaches the identifier calls below.
        if (packageName.equals("com.welverex.caithehaohiep")) {

            Repro.setup(this.getApplication(), "YOUR_REPRO_TOKEN_1");
            Repro.b("YOUR_SENDER_ID_1");

        }
        else if (packageName.equals("com.vgame.publish.trutien")) {

            Repro.setup(this.getApplication(), "YOUR_REPRO_TOKEN_2");
            Repro.b("YOUR_SENDER_ID_2");

        }
        else if (packageName.equals("com.mobivgame.product.loandau")) {

            Repro.setup(this.getApplication(), "YOUR_REPRO_TOKEN_3");
            Repro.b("YOUR_SENDER_ID_3");

        }
        // Combined IMEI plus ANDROID_ID string, or "Android" on failure.
        String customerUserID = getDeviceIdentifier(this);
        Repro.a(customerUserID);

        // Reads the IMEI when READ_PHONE_STATE is granted and the platform allows it; otherwise
        // the IMEI is not passed on.
        try {
            String deviceId = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            AppsFlyerLib.getInstance().setImeiData(deviceId);
        } catch (SecurityException e) {
            // IMEI unavailable, continue with ANDROID_ID only
        }

        // ANDROID_ID is read again here, outside any try, and given to AppsFlyer on its own rather
        // than as part of the combined string.
        String  device_id = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        AppsFlyerLib.getInstance().setAndroidIdData(
                device_id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the purchase handler that onCreate set up and initialized.
        GameApp.getInstance().purchaseHandler.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getIntent() returns the intent that started the activity, so this check repeats on every
        // resume until the intent is replaced.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("repro-notification-id")) {
            Repro.c(extras.getString("repro-notification-id"));
        }
    }
}
