package capture;

import audio.AudioConfig;
import audio.AudioReader;

import encoder.AudioEncoder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One audio capture of a recorder, as DispatchTask (app.playback.dispatch) kind 14 runs it: the
 * reader feeds the encoder while the task is active; a paused task waits on resumeSignal. Nothing
 * in the tree constructs that kind: this is its payload type; starting, stopping and releasing are
 * the subclass's.
 */
public abstract class AudioCaptureTask {
    public final AudioConfig config;
    public final ErrorListener errorListener;
    public final AtomicBoolean paused = new AtomicBoolean(false);
    public final Semaphore resumeSignal = new Semaphore(0);
    public AudioReader reader;
    public AudioEncoder encoder;

    protected AudioCaptureTask(AudioConfig config, ErrorListener errorListener) {
        this.config = config;
        this.errorListener = errorListener;
    }

    /** Makes the encoder, with its output format, for a config. */
    public abstract EncoderProvider encoderProvider();

    public abstract boolean isActive();

    /** Called once the recorder and the encoder have started. */
    public abstract void onStarted();

    /** Releases the reader and the encoder; called on every exit of the capture loop. */
    public abstract void release();

    public interface ErrorListener {
        void onError(Exception error);
    }
}
