package app.dispatch2;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.util.concurrent.Executor;

/**
 * The font-request metadata loader of a FontRequestHolder. DispatchRunnable kind 0 stores its
 * executor under lock before loading; the load hands that executor to the config (emoji2's public
 * setLoadingExecutor, which stores it on the config's own loader) and runs the config's loader.
 */
public final class FontProviderHolder implements FontProvider {
    public final Object lock = new Object();
    public Executor executor;
    private final FontRequestEmojiCompatConfig config;
    private final EmojiCompat.MetadataRepoLoader delegate;

    FontProviderHolder(FontRequestEmojiCompatConfig config, EmojiCompat.MetadataRepoLoader delegate) {
        this.config = config;
        this.delegate = delegate;
    }

    @Override
    public void load(EmojiCompat.MetadataRepoLoaderCallback callback) {
        Executor loading;
        synchronized (this.lock) {
            loading = this.executor;
        }
        if (loading != null) {
            this.config.setLoadingExecutor(loading);
        }
        this.delegate.load(callback);
    }
}
