/*
 * Uncaught-exception handler that passes the thread, the throwable and its stored encoder to
 * EncoderCore.handleUncaughtException.
 */
package io.repro.android.encoder;

final class CrashHandler implements Thread.UncaughtExceptionHandler {

  private EncoderCore encoder;

  CrashHandler(EncoderCore encoder) {
    this.encoder = encoder;
  }

  @Override
  public final void uncaughtException(Thread t, Throwable e) {
    EncoderCore.handleUncaughtException(encoder, t, e);
  }
}
