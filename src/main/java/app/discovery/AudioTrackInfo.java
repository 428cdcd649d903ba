/*
 * Immutable value holding an audio track's mime type, duration in microseconds, sample rate and
 * channel count, any of which may be null. Equality, hashing and the text form all cover exactly
 * these four fields.
 */
package app.discovery;

public final class AudioTrackInfo {
    public final String mime;
    public final Long durationUs;
    public final Integer sampleRate;
    public final Integer channels;

    public AudioTrackInfo(String mime, Long durationUs, Integer sampleRate, Integer channels) {
        this.mime = mime;
        this.durationUs = durationUs;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AudioTrackInfo)) {
            return false;
        }
        AudioTrackInfo audioTrackInfo = (AudioTrackInfo) obj;
        // Each field is paired with its counterpart in the same two-argument check. The first pair
        // that fails ends the chain with false.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.mime, audioTrackInfo.mime) && kotlin.jvm.internal.Intrinsics.areEqual(this.durationUs, audioTrackInfo.durationUs) && kotlin.jvm.internal.Intrinsics.areEqual(this.sampleRate, audioTrackInfo.sampleRate) && kotlin.jvm.internal.Intrinsics.areEqual(this.channels, audioTrackInfo.channels);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        String str = this.mime;
        int hash1 = (str == null ? 0 : str.hashCode()) * 31;
        Long l = this.durationUs;
        int hash2 = (hash1 + (l == null ? 0 : l.hashCode())) * 31;
        Integer num = this.sampleRate;
        int hash3 = (hash2 + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.channels;
        // Null fields contribute 0 and int arithmetic wraps on overflow. For example, with mime
        // and durationUs null, sampleRate 48000 and channels 2, hash3 is 48000*31 = 1488000 and
        // the result is 1488002.
        return hash3 + (num2 != null ? num2.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "MonitorAudioTrack(mime=" + this.mime + ", durationUs=" + this.durationUs + ", sampleRate=" + this.sampleRate + ", channels=" + this.channels + ")";
    }
}
