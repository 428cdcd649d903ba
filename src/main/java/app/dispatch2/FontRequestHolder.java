package app.dispatch2;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

/**
 * A font-request emoji config whose metadata loader is reachable (DispatchRunnable kind 0 reads
 * loader): emoji2 keeps a config's loader behind its protected getter, so this subclass exposes it.
 */
public final class FontRequestHolder extends FontRequestEmojiCompatConfig {
    public final Object loader;

    public FontRequestHolder(Context context, FontRequest request) {
        super(context, request);
        this.loader = new FontProviderHolder(this, getMetadataRepoLoader());
    }
}
