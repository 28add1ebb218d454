/*
 * Callbacks for finished encoding and for an uncaught error on a thread.
 */
package io.repro.android.encoder;

public interface EncoderListener {

  void onComplete();

  void onError(Thread thread, Throwable e);
}
