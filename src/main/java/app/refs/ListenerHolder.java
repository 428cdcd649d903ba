package app.refs;

import app.functions.Callback;

import java.util.ArrayList;
import java.util.List;

/** The callers waiting on one BLE operation; each gets the same outcome when it ends. */
public final class ListenerHolder {
    public final List<Callback> listeners = new ArrayList<>();
}
