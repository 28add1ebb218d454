/*
 * Tells an encoder's listener that encoding has finished. The encoder is held weakly, so once it
 * has been collected the call does nothing.
 */
package io.repro.android.encoder;

import java.lang.ref.WeakReference;

public class EncoderCallback {

  private WeakReference encoderRef;

  EncoderCallback(EncoderCore encoder) {
    encoderRef = new WeakReference(encoder);
  }

  public void onFinished() {
    EncoderCore encoder = (EncoderCore) encoderRef.get();
    if (encoder == null) {
      return;
    }

    if (encoder.listener != null) {
      encoder.listener.onComplete();
    }
  }
}
