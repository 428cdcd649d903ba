/*
 * Main-thread step that delivers a recording check's outcome to the Flutter result. It first
 * releases the service's pending token. It then answers only if the generation still matches and a
 * recording is active. A successful outcome becomes a versioned map and a failed one an
 * INVALID_RECORDING error.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class RecordingResultPoster implements Runnable {
    public final RecordingService owner;
    public final Object token;
    public final int generation;
    public final Object payload;
    public final MethodChannel.Result result;
    public final String id;

    public RecordingResultPoster(RecordingService owner, Object token, int generation, Object payload, MethodChannel.Result result, String id) {
        this.owner = owner;
        this.token = token;
        this.generation = generation;
        this.payload = payload;
        this.result = result;
        this.id = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        RecordingService recordingService = this.owner;
        Object obj = this.token;
        // Clears the pending token unless another one replaced it meanwhile.
        while (!recordingService.pendingToken.compareAndSet(obj, null) && recordingService.pendingToken.get() == obj) {
        }
        // A stale generation or no active recording drops the outcome without calling result.
        if (recordingService.currentGeneration == this.generation && recordingService.activeRecording != null) {
            Object obj2 = this.payload;
            // A null failure from a5.h_2.a selects the success path, where the payload is treated
            // as a MonitorAudioInspection.
            Throwable failure = a5.h_2.a(obj2);
            if (failure == null) {
                MonitorAudioInspection monitorAudioInspection = (MonitorAudioInspection) obj2;
                // version is fixed at 1 and codec at audio/mp4a-latm. The remaining entries copy
                // the inspection's byte count, duration, format and sample timestamps.
                this.result.success(b5.x_2.X(new a5.f_2[]{new a5.f_2("version", 1), new a5.f_2("id", this.id), new a5.f_2("codec", "audio/mp4a-latm"), new a5.f_2("bytes", monitorAudioInspection.bytes), new a5.f_2("durationUs", monitorAudioInspection.durationUs), new a5.f_2("sampleRate", monitorAudioInspection.sampleRate), new a5.f_2("channels", monitorAudioInspection.channels), new a5.f_2("firstSampleUs", monitorAudioInspection.firstSampleUs), new a5.f_2("secondSampleUs", monitorAudioInspection.secondSampleUs), new a5.f_2("endSampleUs", monitorAudioInspection.endSampleUs)}));
                return;
            }
            this.result.error("INVALID_RECORDING", "Local recording could not be validated", null);
        }
    }
}
