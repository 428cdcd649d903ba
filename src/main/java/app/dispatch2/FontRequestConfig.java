package app.dispatch2;

import android.content.Context;

import androidx.emoji2.text.EmojiCompat;

/**
 * The default emoji font loader of the other version (emoji2's background default loader): loading
 * posts DispatchRunnable kind 0 with this loader, the metadata callback and its own executor. Only
 * the context is read there.
 */
public abstract class FontRequestConfig implements EmojiCompat.MetadataRepoLoader {
    public final Context context;

    protected FontRequestConfig(Context context) {
        this.context = context.getApplicationContext();
    }
}
