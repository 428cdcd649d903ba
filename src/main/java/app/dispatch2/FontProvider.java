package app.dispatch2;

import androidx.emoji2.text.EmojiCompat;

/** Loads emoji metadata into a callback (DispatchRunnable kind 0); emoji2's metadata loader. */
public interface FontProvider extends EmojiCompat.MetadataRepoLoader {
}
