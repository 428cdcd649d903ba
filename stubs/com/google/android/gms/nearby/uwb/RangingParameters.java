// Stands in for play-services-nearby (not served): the settings of a UWB ranging session.
package com.google.android.gms.nearby.uwb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Values the callers never set read as unset: 0, false or null. */
public final class RangingParameters {
    private final int uwbConfigId;
    private final int sessionId;
    private final byte[] sessionKeyInfo;
    private final UwbComplexChannel complexChannel;
    private final int rangingUpdateRate;
    private final List<UwbDevice> peerDevices;

    private RangingParameters(Builder builder) {
        uwbConfigId = builder.uwbConfigId;
        sessionId = builder.sessionId;
        sessionKeyInfo = builder.sessionKeyInfo;
        complexChannel = builder.complexChannel;
        rangingUpdateRate = builder.rangingUpdateRate;
        peerDevices = Collections.unmodifiableList(new ArrayList<>(builder.peerDevices));
    }

    public int getUwbConfigId() {
        return uwbConfigId;
    }

    public int getSessionId() {
        return sessionId;
    }

    /**
     * Fixed at 0 because the builder here has no sub-session setter; the library's Builder takes
     * one through setSubSessionId.
     */
    public int getSubSessionId() {
        return 0;
    }

    public byte[] getSessionKeyInfo() {
        return sessionKeyInfo;
    }

    /**
     * Always null here, while the library's Builder can set it through setSubSessionKeyInfo.
     */
    public byte[] getSubSessionKeyInfo() {
        return null;
    }

    public UwbComplexChannel getComplexChannel() {
        return complexChannel;
    }

    public List<UwbDevice> getPeerDevices() {
        return peerDevices;
    }

    public int getRangingUpdateRate() {
        return rangingUpdateRate;
    }

    public UwbRangeDataNtfConfig getUwbRangeDataNtfConfig() {
        return null;
    }

    public int getSlotDuration() {
        return 0;
    }

    public boolean isAoaDisabled() {
        return false;
    }

    public static final class Builder {
        private int uwbConfigId;
        private int sessionId;
        private byte[] sessionKeyInfo;
        private UwbComplexChannel complexChannel;
        private int rangingUpdateRate;
        private final List<UwbDevice> peerDevices = new ArrayList<>();

        public Builder setUwbConfigId(int uwbConfigId) {
            this.uwbConfigId = uwbConfigId;
            return this;
        }

        public Builder setSessionId(int sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setSessionKeyInfo(byte[] sessionKeyInfo) {
            this.sessionKeyInfo = sessionKeyInfo;
            return this;
        }

        public Builder setComplexChannel(UwbComplexChannel complexChannel) {
            this.complexChannel = complexChannel;
            return this;
        }

        public Builder setRangingUpdateRate(int rangingUpdateRate) {
            this.rangingUpdateRate = rangingUpdateRate;
            return this;
        }

        public Builder addPeerDevice(UwbDevice peerDevice) {
            peerDevices.add(peerDevice);
            return this;
        }

        public RangingParameters build() {
            return new RangingParameters(this);
        }
    }
}
