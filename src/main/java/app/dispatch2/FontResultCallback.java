package app.dispatch2;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.MetadataRepo;

import app.work.ResultCompleter;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Passes a default font load's outcome on to the waiting callback and then shuts down the executor
 * the load ran on (DispatchRunnable kind 0).
 */
public final class FontResultCallback extends EmojiCompat.MetadataRepoLoaderCallback {
    private final ResultCompleter completer;
    private final ThreadPoolExecutor executor;

    public FontResultCallback(ResultCompleter completer, ThreadPoolExecutor executor) {
        this.completer = completer;
        this.executor = executor;
    }

    @Override
    public void onLoaded(MetadataRepo metadataRepo) {
        try {
            this.completer.onLoaded(metadataRepo);
        } finally {
            this.executor.shutdown();
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        try {
            this.completer.onFailed(throwable);
        } finally {
            this.executor.shutdown();
        }
    }
}
