/*
 * Wraps a RecordingReadKey as a key: it keeps the wrapped key's file id and builds the query map
 * that PreviewController uses as the base of every preview state. Equality, hash and string form
 * come from the wrapped key alone.
 */
package app.discovery;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class CacheKey {
  /**
   * The sole basis of equals, hashCode and toString.
   */
  public final RecordingReadKey original;

  /** The recording's file id. */
  public final String id;

  public CacheKey(RecordingReadKey original) {
    this.original = original;
    this.id = original.fileId;
  }

  public final boolean isVideo() {
    return original.hasVideo();
  }

  public final LinkedHashMap toQueryMap() {
    // Video keys report version 2 and audio-only keys report version 1.
    int version = original.hasVideo() ? 2 : 1;
    Map baseMap = MapsKt.mapOf(
        new Pair("version", version),
        new Pair("playerToken", original.playerToken),
        new Pair("fileId", original.fileId)
    );
    Map kindMap;
    // For example, a video key yields {version=2, playerToken, fileId, kind=audioVideo}, while an
    // audio-only key has no kind entry.
    if (original.hasVideo()) {
        kindMap = MapsKt.mapOf(new Pair("kind", "audioVideo"));
    } else {
        kindMap = MapsKt.emptyMap();
    }
    // Kotlin's plus keeps insertion order, so kind follows the three base entries.
    return (LinkedHashMap) MapsKt.plus(baseMap, kindMap);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CacheKey)) {
      return false;
    }
    CacheKey other = (CacheKey) o;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(original, other.original)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    return original.hashCode();
  }

  @Override
  public final String toString() {
    return "Key(original=" + original + ")";
  }
}
