/*
 * Marker type returned by ActionBridge handle requests; it declares no members.
 */
package app.discovery;

public interface ActionMarker {}
