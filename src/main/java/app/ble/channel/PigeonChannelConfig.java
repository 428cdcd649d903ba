package app.ble.channel;

import ble.CallbackChannel;
import io.flutter.plugin.common.BinaryMessenger;

/** The central side's callback target (CallbackChannel) under the name the dispatch tasks use. */
public class PigeonChannelConfig extends CallbackChannel {
    public final String channelSuffix;
    /** The error that ended the operation a waiting caller is told about (TaskRunnable kind 18); null while none. */
    public Throwable error;

    public PigeonChannelConfig(BinaryMessenger messenger, String channelSuffix) {
        super(messenger, channelSuffix);
        this.channelSuffix = channelSuffix;
    }
}
