/*
 * Marker type with no members, returned by ActivityHost.requestAction.
 */
package app.discovery;

public interface SessionOutcome {}
