/*
 * A stream handler of a plugin whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the field its kind reads (the attached event sink).
 */
package X3;

import io.flutter.plugin.common.EventChannel;

public abstract class c_2 {
    public EventChannel.EventSink k;
}
