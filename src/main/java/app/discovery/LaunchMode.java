/*
 * How a notification action reaches the app when no activity is showing. The order matters:
 * adapter/DispatchTask kind 24 and BackgroundTask kind 21 switch on the ordinal. RETAINED_UI wakes
 * the retained engine, SERVICE starts DiscoveryService, OPEN_APP leaves the action to the user,
 * who has to open the app.
 */
package app.discovery;

public enum LaunchMode {
    RETAINED_UI,
    SERVICE,
    OPEN_APP
}
