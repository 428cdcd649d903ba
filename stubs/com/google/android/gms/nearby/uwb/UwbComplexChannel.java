// Stands in for play-services-nearby (not served): a UWB channel and preamble index.
package com.google.android.gms.nearby.uwb;

public final class UwbComplexChannel {
    private final int channel;
    private final int preambleIndex;

    private UwbComplexChannel(int channel, int preambleIndex) {
        this.channel = channel;
        this.preambleIndex = preambleIndex;
    }

    public int getChannel() {
        return channel;
    }

    public int getPreambleIndex() {
        return preambleIndex;
    }

    public static final class Builder {
        private int channel;
        private int preambleIndex;

        public Builder setChannel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder setPreambleIndex(int preambleIndex) {
            this.preambleIndex = preambleIndex;
            return this;
        }

        public UwbComplexChannel build() {
            return new UwbComplexChannel(channel, preambleIndex);
        }
    }
}
