package app.ble.channel;

/** Identifies one claim of the ObserverHub; a claim is cleared only by the token that made it. */
public final class Token {
}
