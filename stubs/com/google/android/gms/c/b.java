// Stand-in for the Play-services GCM client that the vendored handler c serves (Play services are
// not served as a jar): the members c uses. Registration intents wait in f; this stand-in consumes
// no other intent, so a returns false and c re-broadcasts it to the app.
package com.google.android.gms.c;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class b {
    final Context b;
    final BlockingQueue<Intent> f = new LinkedBlockingQueue<>();

    public b(Context context) {
        this.b = context;
    }

    boolean a(Intent intent) {
        return false;
    }
}
