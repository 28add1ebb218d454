// Stand-in for the Repro SDK facade (not served as a jar): the called members only, under the
// names the app calls. It keeps what the app hands it and sends nothing anywhere.
package io.repro.android;

import android.app.Application;

public class Repro {
    public static String token;
    public static String senderId;
    public static String userId;
    public static String openedNotificationId;

    public static void setup(Application application, String reproToken) {
        token = reproToken;
    }

    /** Push sender id. */
    public static void b(String id) {
        senderId = id;
    }

    /** User id. */
    public static void a(String id) {
        userId = id;
    }

    /** Id of the push notification that opened the app. */
    public static void c(String id) {
        openedNotificationId = id;
    }
}
