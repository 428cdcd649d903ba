package app.dispatch;

import app.discovery.HexFormatter;

import kotlin.jvm.functions.Function1;

/**
 * DispatchRunnable's name for two HexFormatter kinds: 5 formats one Aware address byte as two
 * lowercase hex digits (HexFormatter kind 4), 23 drops the reply of a BLE callback to Dart
 * (HexFormatter kind 22).
 */
public final class IndexedFunction implements Function1 {
    public final HexFormatter formatter;

    public IndexedFunction(int kind) {
        this.formatter = new HexFormatter(kind == 5 ? 4 : 22);
    }

    @Override
    public Object invoke(Object value) {
        return formatter.invoke(value);
    }
}
