package app.common

import app.discovery.ConnectivityGate
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

/**
 * One UWB permission request: its host/account/token binding (first) and the activity binding it
 * was made under (second); request is the gate that decides the answer. kind tells the call sites
 * apart.
 */
class KeyedPayload(
    @JvmField val kind: Int,
    @JvmField val first: Map<String, String>,
    @JvmField val second: ActivityPluginBinding?,
) {
    lateinit var request: ConnectivityGate
}
