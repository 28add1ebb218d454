/*
 * Runs on a given looper and takes intents from its owner b. Registration results go into the
 * owner's queue f. Any other intent that the owner's a(Intent) does not consume is rebroadcast,
 * limited to the package of the owner's context.
 */
package com.google.android.gms.c;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class c extends Handler {
   private b a;

   c(b owner, Looper looper) {
      super(looper);
      this.a = owner;
   }

   @Override
   public final void handleMessage(Message message) {
      // A null message or one whose payload is not an Intent is logged and dropped.
      if(message == null || !(message.obj instanceof Intent)) {
         Log.w("GCM", "Dropping invalid message");
         return;
      }

      Intent intent = (Intent)message.obj;
      // Registration results are queued; other intents not consumed by the owner are rebroadcast to this app.
      if("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
         this.a.f.add(intent);
      } else {
         if(this.a.a(intent)) {
            return;
         }

         intent.setPackage(this.a.b.getPackageName());
         this.a.b.sendBroadcast(intent);
      }

   }
}
