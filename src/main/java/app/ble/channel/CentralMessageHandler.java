/*
 * Serves one central BLE call from Dart. onMessage casts the positional arguments, calls the
 * matching plugin method, and sends the outcome through a ReplyCallback built for the same
 * variant. Calls that finish at once reply with their value or with Unit. The GATT and bond calls
 * pass that ReplyCallback on, so the plugin's callbacks reply later.
 */
package app.ble.channel;

import java.util.Collections;
import java.util.List;

import io.flutter.plugin.common.BasicMessageChannel;

/**
 * variant chooses which central call this handler serves (CentralPigeonSetup.METHODS); each
 * channel gets its own instance. A call answers with a one-element list holding the result, or
 * the error list; the GATT and bond calls answer when their callback comes.
 */
public final class CentralMessageHandler implements BasicMessageChannel.MessageHandler {
    public final GattCallbackHandler3 plugin;
    public final int variant;

    public CentralMessageHandler(GattCallbackHandler3 plugin, int variant) {
        this.plugin = plugin;
        this.variant = variant;
    }

    @Override
    public void onMessage(Object message, BasicMessageChannel.Reply reply) {
        // A null message becomes an empty list, so any variant that reads an argument fails with
        // an index error, which the catch answers as an error reply.
        List args = message == null ? Collections.emptyList() : (List) message;
        ReplyCallback later = new ReplyCallback(reply, variant);
        try {
            switch (variant) {
                case 0:
                    // The PowerState goes back as is; the codec writes it as its ordinal.
                    later.invoke(plugin.availability());
                    return;
                case 1:
                    plugin.startScan((UniversalScanFilter) args.get(0));
                    // Variants 1 to 4 break out of the switch to the shared Unit reply once their
                    // call returns without throwing.
                    break;
                case 2:
                    plugin.scanner.stopScan();
                    break;
                case 3:
                    // autoConnect is true only when a second argument exists and is Boolean.TRUE;
                    // a missing or null one means false.
                    plugin.connect((String) args.get(0), args.size() > 1 && Boolean.TRUE.equals(args.get(1)));
                    break;
                case 4:
                    plugin.disconnect((String) args.get(0));
                    break;
                case 5:
                    plugin.discoverServices((String) args.get(0), later);
                    return;
                case 6:
                    plugin.readValue((String) args.get(0), (String) args.get(1), (String) args.get(2), later);
                    return;
                case 7:
                    // The fifth argument is a write-type number where 0 means with response: 0
                    // gives withResponse true, and any other value, such as 1, writes without
                    // response.
                    plugin.writeValue((String) args.get(0), (String) args.get(1), (String) args.get(2), (byte[]) args.get(3),
                            ((Number) args.get(4)).longValue() == 0, later);
                    return;
                case 8:
                    plugin.setNotifiable((String) args.get(0), (String) args.get(1), (String) args.get(2), ((Number) args.get(3)).longValue(), later);
                    return;
                case 9:
                    plugin.requestMtu((String) args.get(0), ((Number) args.get(1)).longValue(), later);
                    return;
                // Variant 10 and any unexpected value both pair.
                default:
                    plugin.pair((String) args.get(0), later);
                    return;
            }
            later.invoke(kotlin.Unit.INSTANCE);
        } catch (Throwable error) {
            // Catches only what the synchronous part throws; failures reported after the call
            // returned arrive through the ReplyCallback instead.
            reply.reply(ResultCallback.wrapError(error));
        }
    }
}
