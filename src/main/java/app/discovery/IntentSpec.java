/*
 * Value pair of a recording read grant and a duration in milliseconds, built by
 * PreviewController.parseIntent once the duration is in range. Two specs are equal only when both
 * fields match.
 */
package app.discovery;

public final class IntentSpec {
  public final RecordingReadIntent file;
  public final long durationMs;

  public IntentSpec(RecordingReadIntent file, long durationMs) {
    this.file = file;
    this.durationMs = durationMs;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof IntentSpec)) {
      return false;
    }
    IntentSpec other = (IntentSpec) o;
    if (!kotlin.jvm.internal.Intrinsics.areEqual(file, other.file)) {
      return false;
    }
    return durationMs == other.durationMs;
  }

  @Override
  public final int hashCode() {
    int result = file.hashCode();
    // Combines the two hashes in the usual way: the file's hash times 31, plus the duration's
    // hash.
    return Long.hashCode(durationMs) + result * 31;
  }

  @Override
  public final String toString() {
    return "Intent(file=" + file + ", durationMs=" + durationMs + ")";
  }
}
