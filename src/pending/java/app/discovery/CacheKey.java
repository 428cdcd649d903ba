package app.discovery;

import java.util.LinkedHashMap;
import java.util.Map;

import X4.f_2;
import Y4.t_2;
import Y4.x_2;

public final class CacheKey {
  public final RecordingSource original;

  public CacheKey(RecordingSource original) {
    this.original = original;
  }

  /**
   * Version is 2 for sources with video and 1 otherwise. The kind key appears only for video, so
   * audio-only maps carry version, playerToken and fileId.
   */
  public final LinkedHashMap toQueryMap() {
    int version = original.hasVideo() ? 2 : 1;
    Map baseMap = x_2.o0(
        new f_2("version", version),
        new f_2("playerToken", original.playerToken),
        new f_2("fileId", original.fileId)
    );
    Map kindMap;
    if (original.hasVideo()) {
        kindMap = x_2.n0(new f_2("kind", "audioVideo"));
    } else {
        kindMap = t_2.k;
    }
    return x_2.p0(baseMap, kindMap);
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
    // Equality and hash depend only on the original source.
    if (!m5.i_2.a(original, other.original)) {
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
