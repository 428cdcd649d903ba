// Stands in for the event-stream handler of a Flutter NSD (network service discovery) plugin, not
// in this repository: the sink of its EventChannel while Dart listens, and the stream's name.
package app.events;

import io.flutter.plugin.common.EventChannel;

public final class EventSinkHolder implements EventChannel.StreamHandler {
    public final String name;
    public EventChannel.EventSink sink;

    public EventSinkHolder(String name) {
        this.name = name;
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
