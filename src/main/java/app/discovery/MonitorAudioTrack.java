/*
 * Immutable value record for an audio track's mime type, duration in microseconds, sample rate and
 * channel count, each possibly null. equals, hashCode and toString all cover the same four fields,
 * so equal tracks hash alike.
 */
package app.discovery;

public final class MonitorAudioTrack {
    public final Long durationUs;
    public final String mime;
    public final Integer sampleRate;
    public final Integer channels;

    public MonitorAudioTrack(String str, Long l, Integer num, Integer num2) {
        this.mime = str;
        this.durationUs = l;
        this.sampleRate = num;
        this.channels = num2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorAudioTrack)) {
            return false;
        }
        MonitorAudioTrack monitorAudioTrack = (MonitorAudioTrack) obj;
        // Fields compare with null-safe equality, so two absent values count as equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.mime, monitorAudioTrack.mime) || !kotlin.jvm.internal.Intrinsics.areEqual(this.durationUs, monitorAudioTrack.durationUs) || !kotlin.jvm.internal.Intrinsics.areEqual(this.sampleRate, monitorAudioTrack.sampleRate) || !kotlin.jvm.internal.Intrinsics.areEqual(this.channels, monitorAudioTrack.channels)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        String str = this.mime;
        int i = 0;
        // Fields fold in as a base-31 polynomial with null as 0; mime and duration null,
        // sampleRate 2 and channels 1 give ((0*31+0)*31+2)*31+1 = 63.
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        Long l = this.durationUs;
        int hashCode2 = (hashCode + (l == null ? 0 : l.hashCode())) * 31;
        Integer num = this.sampleRate;
        int hashCode3 = (hashCode2 + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.channels;
        if (num2 != null) {
            i = num2.hashCode();
        }
        return hashCode3 + i;
    }

    public final String toString() {
        // Absent fields print as "null".
        return "MonitorAudioTrack(mime=" + this.mime + ", durationUs=" + this.durationUs + ", sampleRate=" + this.sampleRate + ", channels=" + this.channels + ")";
    }
}
