/*
 * Abstraction of the foreground activity; NoActivityHost is the inactive implementation.
 */
package app.discovery;

public interface ActivityHost {
    SessionOutcome requestAction(Object obj, E5.r_2 continuation);

    boolean isActivityReady();

    boolean isForeground();
}
