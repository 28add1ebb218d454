// Stand-in for the Repro SDK's internal screen-recording core, which is not in the project: it
// owns a SurfaceEncoder and carries out the steps that EncoderHandler and CrashHandler ask for.
package io.repro.android.encoder;

public class EncoderCore {
    public EncoderListener listener;
    private SurfaceEncoder encoder;

    public EncoderCore(SurfaceEncoder encoder, EncoderListener listener) {
        this.encoder = encoder;
        this.listener = listener;
    }

    static void handleUncaughtException(EncoderCore core, Thread thread, Throwable e) {
        stopEncoder(core);
        if (core.listener != null) {
            core.listener.onError(thread, e);
        }
    }

    static void stopEncoder(EncoderCore core) {
        if (core.encoder != null) {
            core.encoder.release();
            core.encoder = null;
        }
    }

    static void drainEncoder(EncoderCore core) {
        if (core.encoder != null) {
            core.encoder.drainEncoder(false);
        }
    }

    static void finishEncoding(EncoderCore core) {
        if (core.encoder != null) {
            core.encoder.drainEncoder(true);
        }
    }
}
