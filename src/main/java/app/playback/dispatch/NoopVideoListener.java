/*
 * Adds no methods, so every callback keeps VideoListener's empty default.
 */
package app.playback.dispatch;

public final class NoopVideoListener implements VideoListener {}
