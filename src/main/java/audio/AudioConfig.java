package audio;

/**
 * The capture settings of an AudioCaptureTask that its reader uses: the audio source
 * (MediaRecorder.AudioSource).
 */
public final class AudioConfig {
    public final int audioSource;

    public AudioConfig(int audioSource) {
        this.audioSource = audioSource;
    }
}
