package app.mp4.recording;

/** Runs once when a recording's muxer reaches its byte or duration limit (RecordingTask phase 1). */
public interface LimitCallback extends Runnable {
}
