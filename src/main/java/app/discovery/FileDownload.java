/*
 * Tracks one download started through a TranslationDownloadPlugin and answers its method-channel
 * result once. finish replies with the file path on success, or with an error code and then
 * cleanup on failure, cancellation or detachment. cleanup deletes the file only while this
 * download is the owner's current one, and answers the queued pending results.
 */
package app.discovery;

import android.net.Network;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.ArrayList;

public final class FileDownload {
    public final long id;
    public final String name;
    public final Network network;
    public final TranslationDownloadPlugin owner;
    public final ArrayList pending;
    public final long length;
    public final MethodChannel.Result result;
    public boolean completed;
    public File file;
    /**
     * volatile, so a cancel set on another thread is seen when finish runs.
     */
    public volatile boolean cancelled;

    public FileDownload(TranslationDownloadPlugin owner, long id, String name, long length, Network network, MethodChannel.Result result) {
        this.owner = owner;
        this.id = id;
        this.name = name;
        this.length = length;
        this.network = network;
        this.result = result;
        this.pending = new ArrayList();
    }

    public static void finish(FileDownload fileDownload, boolean succeeded) {
        fileDownload.completed = true;
        // With a detached owner no reply is sent at all; otherwise cancelled gives CLOSED and any
        // other failure gives UNAVAILABLE.
        if (!succeeded || fileDownload.cancelled || fileDownload.owner.detached) {
            if (!fileDownload.owner.detached) {
                MethodChannel.Result result = fileDownload.result;
                String code = fileDownload.cancelled ? "CLOSED" : "UNAVAILABLE";
                result.error(code, null, null);
            }
            fileDownload.cleanup();
            return;
        }
        MethodChannel.Result result = fileDownload.result;
        File file = fileDownload.file;
        result.success(file != null ? file.getAbsolutePath() : null);
    }

    /** Deletes the downloaded file once finished and answers the pending cleanup requests. */
    public final void cleanup() {
        boolean deleted;
        if (this.completed && this.owner.downloader == this) {
            File file = this.file;
            // A missing file counts as deleted; when deletion fails, file and downloader stay set
            // so a later cleanup can try again, and the waiters get CLEANUP.
            if (file == null || file.delete() || !file.exists()) {
                deleted = true;
            } else {
                deleted = false;
            }
            if (deleted) {
                this.file = null;
                this.owner.downloader = null;
            }
            ArrayList arrayList = this.pending;
            Iterable<MethodChannel.Result> iterable = arrayList;
            if (!deleted) {
                for (MethodChannel.Result waiter : iterable) {
                    waiter.error("CLEANUP", null, null);
                }
            } else {
                for (MethodChannel.Result waiter : iterable) {
                    waiter.success(null);
                }
            }
            arrayList.clear();
        }
    }
}
