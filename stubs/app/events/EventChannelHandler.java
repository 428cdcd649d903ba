// Stands in for the event-stream handler of a Flutter NSD (network service discovery) plugin, not
// in this repository, under the name its other version uses: the sink of its EventChannel while
// Dart listens, and the stream's name prefix.
package app.events;

import io.flutter.plugin.common.EventChannel;

public final class EventChannelHandler implements EventChannel.StreamHandler {
    public final String prefix;
    public EventChannel.EventSink sink;

    public EventChannelHandler(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        sink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        sink = null;
    }
}
