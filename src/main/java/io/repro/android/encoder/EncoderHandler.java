/*
 * Dispatches messages on a looper thread to EncoderCore's static steps. What 1 stops the encoder,
 * quits the looper and fires the finish callback; 2 drains encoded output; 3 finishes encoding.
 * The encoder is held weakly, so a message that arrives after it has been collected is logged and
 * dropped. Any other what value throws.
 */
package io.repro.android.encoder;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import io.repro.android.Logger;

import java.lang.ref.WeakReference;

final class EncoderHandler extends Handler {

  private EncoderCallback callback;
  private WeakReference encoderRef;

  public EncoderHandler(EncoderCore encoder) {
    encoderRef = new WeakReference(encoder);
  }

  final void setCallback(EncoderCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void handleMessage(Message msg) {
    int what = msg.what;
    Object obj = msg.obj;
    EncoderCore encoder = (EncoderCore) encoderRef.get();
    if (encoder == null) {
      Logger.warn("EncoderHandler.handleMessage: encoder is null");
      return;
    }

    switch (what) {
      case 1:
        EncoderCore.stopEncoder(encoder);
        // quitSafely still runs the queued messages that are already due, then ends the loop; the
        // completion callback fires after that.
        Looper looper = Looper.myLooper();
        if (looper != null) {
          looper.quitSafely();
        }
        if (callback != null) {
          callback.onFinished();
        }
        break;
      case 2:
        EncoderCore.drainEncoder(encoder);
        break;
      case 3:
        EncoderCore.finishEncoding(encoder);
        break;
      default:
        throw new RuntimeException("Unhandled msg what=" + what);
    }
  }
}
