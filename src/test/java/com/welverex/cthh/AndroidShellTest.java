/*
 * Robolectric tests that run the app's entry activity and game activity end to end: the OpenGL ES
 * check, the permission flow, launcher startup with the stub SDKs, the native text-input dialog,
 * the push notification and the purchase handler's disposal. setUp gives each test an ES 2.0
 * device. startLauncher grants the permissions, runs MainActivity and replays the intent it
 * started into AndroidLauncher. renderFrame does the render thread's work by draining the
 * launcher's runnables. Dialogs and posted work show up only after the main looper is idled, so
 * the helpers idle it before reading and after clicking.
 */
package com.welverex.cthh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.EditText;

import com.app.screen.PurchaseManager;
import com.appsflyer.AppsFlyerLib;
import com.badlogic.gdx.Input.TextInputListener;
import com.game.GameApp;
import com.welverex.cthh.cloudmessaging.GCMIntentService;

import io.repro.android.Repro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The shadow replaces AndroidGraphics.checkGL20, and instrumentedPackages makes Robolectric
 * instrument libGDX's backend package so that a shadow of a class outside the SDK takes effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidShellTest {
    /**
     * Order matters: the grant arrays passed to onRequestPermissionsResult are positional, so
     * their first entry answers WRITE_EXTERNAL_STORAGE.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // reqGlEsVersion holds the major version in its high 16 bits, so 0x20000 is ES 2.0 and
        // 0x10000 is ES 1.0; each test starts at 2.0 unless it calls glEs again.
        glEs(0x20000);
    }

    private void glEs(int version) {
        // Clearing first means a later glEs call replaces the setUp feature rather than adding a
        // second GL entry beside it.
        shadowOf(app.getPackageManager()).clearSystemAvailableFeatures();
        FeatureInfo gl = new FeatureInfo();
        gl.reqGlEsVersion = version;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(gl);
    }

    private static AlertDialog latestDialog() {
        // Dialogs shown through posted work exist only after the main looper has run, so it is
        // idled before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs whatever the button's handler posted, such as finishing or a
        // new permission request, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceBelowGlEs2GetsTheErrorDialogWhoseButtonFinishes() {
        glEs(0x10000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = latestDialog();
        assertEquals("Lỗi", shadowOf(dialog).getTitle().toString());
        // Before the button is pressed nothing has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantingStartsTheGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Request code 1 is the code the callbacks below answer with.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // PERMISSION_GRANTED is 0, so {GRANTED, 0, 0} grants all three permissions.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, 0, 0});
        assertEquals(AndroidLauncher.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedPermissionOffersAgreeToAskAgainAndRefuseToQuit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // PERMISSION_DENIED is -1, so this array denies only the first permission, write storage,
        // and grants the other two.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog dialog = latestDialog();
        assertEquals("Đồng ý", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Từ chối", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Object first = shadowOf(activity).getLastRequestedPermission();
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // A new request object, compared by identity, shows that the positive button asked again
        // rather than leaving the old request as the last one.
        assertTrue(first != shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(!activity.isFinishing());

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        // Drains every intent MainActivity started until getNextStartedActivity returns null, and
        // checks that none of them is the game launcher.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(AndroidLauncher.class.getName()));
        }
    }

    private AndroidLauncher startLauncher(Intent intent) {
        // With all three permissions granted, MainActivity is expected to start the launcher and
        // finish, which the next two lines check.
        shadowOf(app).grantPermissions(PERMISSIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(main.isFinishing());
        if (intent != null) {
            // putExtras(Intent) copies the given intent's extras, for example a notification
            // tap's, into the intent MainActivity built.
            started.putExtras(intent);
        }
        // The launcher is built with that merged intent, so its getIntent() carries the extras.
        return Robolectric.buildActivity(AndroidLauncher.class, started).setup().get();
    }

    @Test
    public void androidStartRunsTheLauncherWhole() {
        // A known ANDROID_ID lets the test check what the launcher hands to AppsFlyer and Repro.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        AndroidLauncher launcher = startLauncher(null);
        // The AppsFlyerLib stub only stores what startTracking received, so this checks the key
        // the launcher passed.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().devKey);
        assertEquals("YOUR_SENDER_ID_1", Repro.senderId);
        assertTrue(Repro.userId.endsWith("a1b2"));
        assertEquals("a1b2", AppsFlyerLib.getInstance().androidId);
        assertEquals(GameApp.getInstance(), launcher.getApplicationListener());
        assertNotNull(PurchaseManager.getInstance());
        assertTrue(!launcher.isFinishing());
    }

    /** Runs what libGDX's render thread would run, since Robolectric gives no GL surface. */
    private static void renderFrame(AndroidLauncher launcher) {
        // Idling first lets dialog callbacks run, and they may post runnables to the launcher.
        shadowOf(Looper.getMainLooper()).idle();
        List<Runnable> pending = new ArrayList<>();
        // The runnables are copied and cleared while the list's lock is held, then run after it is
        // released. Any runnable one of them posts waits for the next call, as in a real frame.
        synchronized (launcher.getRunnables()) {
            for (int i = 0; i < launcher.getRunnables().size; i++) pending.add(launcher.getRunnables().get(i));
            launcher.getRunnables().clear();
        }
        for (Runnable r : pending) r.run();
    }

    @Test
    public void gameTextFieldOpensTheNativeDialogAndDeliversTheText() {
        AndroidLauncher launcher = startLauncher(null);
        final List<String> got = new ArrayList<>();
        TextInputListener listener = new TextInputListener() {
            @Override public void input(String text) { got.add(text); }
            @Override public void canceled() { got.add(null); }
        };
        // The title and initial text given here come back below as the dialog's title and its
        // field's text.
        com.appsflyer.a_2.a(listener, "Tên nhân vật", "abc", "");
        AlertDialog dialog = latestDialog();
        assertEquals("Tên nhân vật", shadowOf(dialog).getTitle().toString());
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("abc", edit.getText().toString());
        edit.setText("xin chào");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // got stays empty until a frame runs, because the text reaches the listener through the
        // launcher's runnables.
        renderFrame(launcher);
        assertEquals("xin chào", got.get(0));

        // Enter delivers too
        com.appsflyer.a_2.a(listener, "t", "abc", "");
        dialog = latestDialog();
        edit = (EditText) shadowOf(dialog).getView();
        edit.setText("enter");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        renderFrame(launcher);
        assertEquals("enter", got.get(1));

        // Cancel closes without delivering; Back reopens the dialog
        com.appsflyer.a_2.a(listener, "t", "abc", "");
        dialog = latestDialog();
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        renderFrame(launcher);
        // The size is still 2, so Cancel delivered nothing, not even the null that canceled()
        // would add.
        assertEquals(2, got.size());
        com.appsflyer.a_2.a(listener, "t", "abc", "");
        dialog = latestDialog();
        // Dialog.cancel() is what Back triggers. A fresh dialog must then be shown, and nothing
        // delivered.
        dialog.cancel();
        renderFrame(launcher);
        AlertDialog reopened = latestDialog();
        assertTrue(reopened != dialog && reopened.isShowing());
        assertEquals(2, got.size());
    }

    @Test
    public void pushMessagePostsTheNotificationWhoseTapReportsToRepro() {
        Intent push = new Intent().putExtra("rpr_body", "Sự kiện mới").putExtra("repro", "n42");
        // handleIntent calls the service's onHandleIntent on this thread, so the notification
        // exists on return.
        Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 is the notification id the service is expected to post under.
        Notification n = shadowOf(nm).getNotification(1000);
        assertEquals(app.getString(com.welverex.caithehaohiep.R.string.app_name), shadowOf(n).getContentTitle().toString());
        assertEquals(com.welverex.caithehaohiep.R.mipmap.ic_launcher, n.getSmallIcon().getResId());
        // The PendingIntent's saved intent is what a tap would start.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AndroidLauncher.class.getName(), tap.getComponent().getClassName());

        // The field is static, so it is reset to make the check see only this launch.
        Repro.openedNotificationId = null;
        startLauncher(tap);
        assertEquals("n42", Repro.openedNotificationId);
    }

    @Test
    public void leavingDisposesThePurchaseHandler() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The launcher is built directly, without MainActivity; setup() runs create, start,
        // post-create, resume and visible.
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        assertNotNull(PurchaseManager.getInstance());
        // Taking the lifecycle down to destroy must clear the PurchaseManager singleton.
        controller.pause().stop().destroy();
        assertNull(PurchaseManager.getInstance());
    }
}
