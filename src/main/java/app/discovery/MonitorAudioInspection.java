/*
 * Immutable record of seven audio measurements with value equality. Two instances are equal only
 * when every field matches, hashCode mixes the same seven fields, and toString prints each one as
 * name=value.
 */
package app.discovery;

public final class MonitorAudioInspection {
    public final long bytes;

    public final long durationUs;

    public final int sampleRate;

    public final int channels;

    public final long firstSampleUs;

    public final long secondSampleUs;

    public final long endSampleUs;

    public MonitorAudioInspection(long bytes, long durationUs, int sampleRate, int channels, long firstSampleUs, long secondSampleUs, long endSampleUs) {
        this.bytes = bytes;
        this.durationUs = durationUs;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.firstSampleUs = firstSampleUs;
        this.secondSampleUs = secondSampleUs;
        this.endSampleUs = endSampleUs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MonitorAudioInspection)) {
            return false;
        }
        MonitorAudioInspection monitorAudioInspection = (MonitorAudioInspection) obj;
        // Fields are compared one at a time in declaration order, and the first mismatch returns
        // false.
        if (this.bytes != monitorAudioInspection.bytes) {
            return false;
        }
        if (this.durationUs != monitorAudioInspection.durationUs) {
            return false;
        }
        if (this.sampleRate != monitorAudioInspection.sampleRate) {
            return false;
        }
        if (this.channels != monitorAudioInspection.channels) {
            return false;
        }
        if (this.firstSampleUs != monitorAudioInspection.firstSampleUs) {
            return false;
        }
        if (this.secondSampleUs != monitorAudioInspection.secondSampleUs) {
            return false;
        }
        if (this.endSampleUs != monitorAudioInspection.endSampleUs) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built only from the fields that equals compares, so equal records always hash alike.
        // Each long contributes through Long.hashCode, which XORs its high and low 32 bits. Fields
        // are folded in the order bytes, durationUs, sampleRate, channels, firstSampleUs and
        // secondSampleUs, and endSampleUs is added last.
        return Long.hashCode(this.endSampleUs) + (((Integer.hashCode(this.channels) + ((Integer.hashCode(this.sampleRate) + ((Long.hashCode(this.bytes) * 31 + Long.hashCode(this.durationUs)) * 31)) * 31)) * 31 + Long.hashCode(this.firstSampleUs)) * 31 + Long.hashCode(this.secondSampleUs)) * 31;
    }

    @Override
    public final String toString() {
        // Prints the fields in constructor order, each after its own name.
        StringBuilder g = new StringBuilder("MonitorAudioInspection(bytes=").append(this.bytes).append(", durationUs=");
        g.append(this.durationUs);
        g.append(", sampleRate=");
        g.append(this.sampleRate);
        g.append(", channels=");
        g.append(this.channels);
        g.append(", firstSampleUs=");
        g.append(this.firstSampleUs);
        g.append(", secondSampleUs=");
        g.append(this.secondSampleUs);
        g.append(", endSampleUs=");
        g.append(this.endSampleUs);
        g.append(")");
        return g.toString();
    }
}
