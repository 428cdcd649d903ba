package app.ble.channel;

import java.util.Arrays;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;

/**
 * The central side's Flutter API: each event goes to Dart on
 * dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.&lt;event&gt; (plus "." and the suffix
 * when one is set). onValueChanged and onAvailabilityChanged are sent by the dispatch tasks that
 * the plugin posts; the other events are sent here.
 */
public final class UniversalBleCallbackChannel extends PigeonChannelConfig {
    public final BinaryMessenger binaryMessenger;
    public final String messageChannelSuffix;

    public UniversalBleCallbackChannel(BinaryMessenger binaryMessenger, String messageChannelSuffix) {
        super(binaryMessenger, messageChannelSuffix);
        this.binaryMessenger = binaryMessenger;
        this.messageChannelSuffix = messageChannelSuffix;
    }

    /** One scan result: device id, name, rssi, manufacturer data (company id to payload), service uuids, paired, time. */
    public final void onScanResult(List device) {
        send("onScanResult", Arrays.asList(new Object[]{device}));
    }

    public final void onConnectionChanged(String deviceId, boolean connected, String error) {
        send("onConnectionChanged", Arrays.asList(deviceId, connected, error));
    }

    public final void onPairStateChange(String deviceId, boolean isPaired, String error) {
        send("onPairStateChange", Arrays.asList(deviceId, isPaired, error));
    }

    private void send(String event, List args) {
        String channelName = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel." + event;
        if (messageChannelSuffix.length() > 0) {
            channelName = channelName + '.' + messageChannelSuffix;
        }
        new BasicMessageChannel(binaryMessenger, channelName, (MessageCodec) codec.getValue())
                .send(args, new ConnectionReplyHandler(BleController.NO_REPLY, channelName, 0));
    }
}
