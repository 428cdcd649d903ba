package app.work;

import androidx.emoji2.text.EmojiCompat;

/** The callback a default emoji font load reports to (app.dispatch2.DispatchRunnable kind 0). */
public abstract class ResultCompleter extends EmojiCompat.MetadataRepoLoaderCallback {
}
