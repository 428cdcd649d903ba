/*
 * Runnable that inspects a recording file and hands the result back on MonitorRecordingsPlugin's
 * handler. It resolves the file from a directory, the recording id and a suffix, then measures it with a
 * MediaTrackReader. It rejects the file if its length changed meanwhile, and any throwable becomes
 * the outcome instead of escaping. The generation captured at creation lets the poster drop
 * results for a superseded recording.
 */
package app.discovery;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;

public final class RecordingValidator implements Runnable {
    public final MonitorRecordingsPlugin owner;
    public final File file;
    public final String recordingId;
    public final String suffix;
    public final Object payload;
    public final int generation;
    public final MethodChannel.Result result;

    public RecordingValidator(MonitorRecordingsPlugin recordingService, File file, String recordingId, String suffix, Object obj, int generation, MethodChannel.Result result) {
        this.owner = recordingService;
        this.file = file;
        this.recordingId = recordingId;
        this.suffix = suffix;
        this.payload = obj;
        this.generation = generation;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        File expectedDirectory = this.file;
        String recordingId = this.recordingId;
        String suffix = this.suffix;
        Object outcome;
        try {
            kotlin.jvm.internal.Intrinsics.checkNotNull(expectedDirectory);
            File file = DeviceState.resolveFile(expectedDirectory, recordingId, suffix);
            // The length is read before measuring so the later comparison catches any growth or
            // truncation during measurement.
            long length = file.length();
            outcome = DeviceState.measure(length, new MediaTrackReader(file));
            // The file must not change while it is being inspected.
            if (file.length() != length) {
                throw new IllegalStateException("Check failed.");
            }
        } catch (Throwable th) {
            outcome = kotlin.ResultKt.createFailure(th);
        }
        // The poster reports the recording id back.
        this.owner.mainHandler.post(new RecordingResultPoster(this.owner, this.payload, this.generation, outcome, this.result, this.recordingId));
    }
}
