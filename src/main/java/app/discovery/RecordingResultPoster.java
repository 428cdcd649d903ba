/*
 * Main-thread step that delivers a recording check's outcome to the Flutter result. It first
 * releases the service's pending token. It then answers only if the generation still matches and a
 * recording is active. A successful outcome becomes a versioned map and a failed one an
 * INVALID_RECORDING error.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

public final class RecordingResultPoster implements Runnable {
    public final MonitorRecordingsPlugin owner;
    public final Object token;
    public final int generation;
    public final Object payload;
    public final MethodChannel.Result result;
    public final String id;

    public RecordingResultPoster(MonitorRecordingsPlugin owner, Object token, int generation, Object payload, MethodChannel.Result result, String id) {
        this.owner = owner;
        this.token = token;
        this.generation = generation;
        this.payload = payload;
        this.result = result;
        this.id = id;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MonitorRecordingsPlugin recordingService = this.owner;
        Object obj = this.token;
        // Clears the pending token unless another one replaced it meanwhile.
        while (!recordingService.activeInspection.compareAndSet(obj, null) && recordingService.activeInspection.get() == obj) {
        }
        // A stale generation or no active recording drops the outcome without calling result.
        if (recordingService.generation == this.generation && recordingService.channel != null) {
            Object obj2 = this.payload;
            // A null failure from Result.exceptionOrNull selects the success path, where the payload is treated
            // as a MonitorAudioInspection.
            Throwable failure = obj2 instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) obj2).exception : null;
            if (failure == null) {
                MonitorAudioInspection monitorAudioInspection = (MonitorAudioInspection) obj2;
                // version is fixed at 1 and codec at audio/mp4a-latm. The remaining entries copy
                // the inspection's byte count, duration, format and sample timestamps.
                this.result.success(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("version", 1), new kotlin.Pair("id", this.id), new kotlin.Pair("codec", "audio/mp4a-latm"), new kotlin.Pair("bytes", monitorAudioInspection.bytes), new kotlin.Pair("durationUs", monitorAudioInspection.durationUs), new kotlin.Pair("sampleRate", monitorAudioInspection.sampleRate), new kotlin.Pair("channels", monitorAudioInspection.channels), new kotlin.Pair("firstSampleUs", monitorAudioInspection.firstSampleUs), new kotlin.Pair("secondSampleUs", monitorAudioInspection.secondSampleUs), new kotlin.Pair("endSampleUs", monitorAudioInspection.endSampleUs)}));
                return;
            }
            this.result.error("INVALID_RECORDING", "Local recording could not be validated", null);
        }
    }
}
