// Stands in for the Flutter embedding: the plugins attached to one engine.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    /** Attaches the plugin to the engine (and to its activity, if any); a second plugin of the same class is ignored. */
    void add(FlutterPlugin plugin);
}
