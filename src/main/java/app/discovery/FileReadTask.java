/*
 * Reads audio track details from a recording on a background thread and hands the outcome to the
 * plugin's main handler. The file is resolved from the base file plus prefix and suffix, its
 * length is sampled, and readAudioTrack parses it through an AudioExtractor. Any throwable,
 * including a length mismatch, is turned into a Kotlin Result failure, so the posted
 * RecordingResultPoster always gets either the track value or a failure together with token,
 * requestId and prefix.
 */
package app.discovery;

import app.work.ParcelWriter;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class FileReadTask implements Runnable {
    public final MonitorRecordingsPlugin owner;
    public final File file;
    public final String prefix;
    public final MethodChannel.Result result;
    public final String suffix;
    public final Object token;
    public final int requestId;

    public FileReadTask(MonitorRecordingsPlugin monitorRecordingsPlugin, File file2, String str, String str2, Object obj, int i, MethodChannel.Result result2) {
        this.owner = monitorRecordingsPlugin;
        this.file = file2;
        this.prefix = str;
        this.suffix = str2;
        this.token = obj;
        this.requestId = i;
        this.result = result2;
    }

    public final void run() {
        Object obj;
        File file2 = this.file;
        String str = this.prefix;
        String str2 = this.suffix;
        try {
            // A null base file throws here and is reported through the catch like any other
            // failure.
            Intrinsics.checkNotNull(file2);
            File resolveRecordingFile = ProxyRecordingUtils.resolveRecordingFile(file2, str, str2);
            // This one sample is both passed to readAudioTrack and compared after the read.
            long length = resolveRecordingFile.length();
            obj = ProxyRecordingUtils.readAudioTrack(length, new AudioExtractor(resolveRecordingFile));
            // The file must not change while it is being inspected.
            if (resolveRecordingFile.length() != length) {
                throw new IllegalStateException("Check failed.");
            }
        } catch (Throwable th) {
            // obj therefore holds either the readAudioTrack value or a Result failure, never an
            // escaped exception.
            obj = kotlin.ResultKt.createFailure(th);
        }
        MonitorRecordingsPlugin monitorRecordingsPlugin = this.owner;
        // The reply is posted rather than sent here, so the MethodChannel.Result is answered on
        // the main handler's thread.
        monitorRecordingsPlugin.mainHandler.post(new RecordingResultPoster(monitorRecordingsPlugin, this.token, this.requestId, obj, this.result, this.prefix));
    }
}
