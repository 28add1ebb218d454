/*
 * Encodes frames drawn onto a Surface as H.264 and writes them to an MPEG-4 file. The constructor
 * configures and starts the codec, exposes its input surface and opens the muxer. Callers render
 * to that surface and call drainEncoder(false) from time to time to move output into the file.
 * They then call drainEncoder(true) once to flush the output and make the file read-only, and
 * finally call release. The muxer track is added, and the muxer started, only when the codec
 * reports its output format.
 */
package io.repro.android.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;
import android.view.Surface;

import io.repro.android.Logger;
import io.repro.android.SyncLocks;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class SurfaceEncoder {

  private MediaCodec codec;
  private Surface inputSurface;
  private MediaMuxer muxer;
  /**
   * Reused for every dequeued output buffer; dequeueOutputBuffer fills in its offset, size and
   * flags.
   */
  private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
  private int trackIndex;
  private boolean muxerStarted;
  private File outputFile;

  public SurfaceEncoder(int width, int height, int bitRate, String outputFile)
      throws IOException {
    MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
    format.setInteger(
        MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
    format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
    format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);

    // MediaCodec requires the input surface to be requested after configure and before start.
    codec = MediaCodec.createEncoderByType("video/avc");
    codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    inputSurface = codec.createInputSurface();
    codec.start();

    // If the muxer cannot be opened, the codec that has already started and its surface are freed
    // before the exception is rethrown.
    try {
      muxer = new MediaMuxer(outputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    } catch (IOException | RuntimeException e) {
      codec.stop();
      codec.release();
      inputSurface.release();
      throw e;
    }
    this.outputFile = new File(outputFile);
    // -1 means no track yet; the track is set when the codec reports its output format.
    trackIndex = -1;
    muxerStarted = false;
  }

  public final Surface getInputSurface() {
    return inputSurface;
  }

  public final void drainEncoder(boolean endOfStream) {
    try {
      if (codec == null || muxer == null) {
        Logger.warn("drainEncoder: already released");
        return;
      }

      if (endOfStream) {
        codec.signalEndOfInputStream();
      }

      ByteBuffer[] encoderOutputBuffers = null;
      if (Build.VERSION.SDK_INT < 21) {
        encoderOutputBuffers = codec.getOutputBuffers();
      }

      while (true) {
        // Waits up to 10,000 microseconds (10 ms) for an output buffer.
        int encoderStatus = codec.dequeueOutputBuffer(bufferInfo, 10000L);
        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
          // at end of stream keep polling until the codec reports it
          if (!endOfStream) {
            return;
          }
        } else {
          if (Build.VERSION.SDK_INT < 21 &&
              encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            encoderOutputBuffers = codec.getOutputBuffers();
          } else {
            // This arrives before the first encoded data. The track must be added and the muxer
            // started before any writeSampleData, so a second format change throws.
            if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
              if (muxerStarted) {
                throw new RuntimeException("format changed twice");
              }
              MediaFormat newFormat = codec.getOutputFormat();
              Logger.info("encoder output format changed: " + newFormat);

              trackIndex = muxer.addTrack(newFormat);
              muxer.start();
              muxerStarted = true;
              continue;
            }

            if (encoderStatus < 0) {
              Logger.warn(
                  "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
              ByteBuffer encodedData = null;
              if (Build.VERSION.SDK_INT >= 21) {
                encodedData = codec.getOutputBuffer(encoderStatus);
              } else {
                encodedData = encoderOutputBuffers[encoderStatus];
              }
              if (encodedData == null) {
                throw new RuntimeException(
                    "encoderOutputBuffer " + encoderStatus + " was null");
              }

              // Codec config data is already carried in the output format given to addTrack, so it
              // is skipped by setting its size to zero.
              if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                bufferInfo.size = 0;
              }

              if (bufferInfo.size != 0) {
                if (!muxerStarted) {
                  throw new RuntimeException("muxer hasn't started");
                }

                // Limits the buffer to its valid bytes; for example, offset 0 and size 4096 give
                // position 0 and limit 4096.
                encodedData.position(bufferInfo.offset);
                encodedData.limit(bufferInfo.offset + bufferInfo.size);

                muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
              }
              // The buffer goes back to the codec even when nothing was written, so the codec does
              // not run out of output buffers.
              codec.releaseOutputBuffer(encoderStatus, false);

              // The end-of-stream flag always ends the drain; if endOfStream was false, this is
              // logged first.
              if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (!endOfStream) {
                  Logger.warn("reached end of stream unexpectedly");
                }
                return;
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Logger.warn("drainEncoder: failed", e);
    } finally {
      // a finished recording is made read-only
      if (endOfStream && outputFile != null) {
        boolean succeeded = false;
        // The permission change is made while holding SyncLocks.lock.
        synchronized (SyncLocks.lock) {
          succeeded = outputFile.setReadOnly();
        }
        if (!succeeded) {
          Logger.warn("could not set " + outputFile.getName() + "to read only");
        }
        outputFile = null;
      }
    }
  }

  /**
   * Stops and frees the codec, then the muxer. muxer.stop runs only if the muxer started, and an
   * IllegalStateException from stopping or releasing it is logged.
   */
  public final void release() {
    if (codec != null) {
      codec.stop();
      codec.release();
      codec = null;
    }

    if (muxer != null) {
      try {
        if (muxerStarted) {
          muxer.stop();
        }
        muxer.release();
      } catch (IllegalStateException e) {
        Logger.error("Failed to stop muxer", e);
      } finally {
        muxer = null;
      }
    }

    if (outputFile != null) {
      outputFile = null;
    }
  }

}
