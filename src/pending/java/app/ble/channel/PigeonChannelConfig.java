package app.ble.channel;

import ble.CallbackChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** The central side's callback target (CallbackChannel) under the name the dispatch tasks use. */
public class PigeonChannelConfig extends CallbackChannel {
    public final String channelSuffix;

    public PigeonChannelConfig(BinaryMessenger messenger, String channelSuffix) {
        super(messenger, channelSuffix);
        this.channelSuffix = channelSuffix;
    }
}
