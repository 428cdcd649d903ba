package capture;

import audio.AudioConfig;

import kotlin.Pair;

/**
 * Makes the encoder of an AudioCaptureTask: the pair holds the AudioEncoder first and its output
 * MediaFormat second.
 */
public interface EncoderProvider {
    Pair create(AudioConfig config, AudioCaptureTask task) throws Exception;
}
