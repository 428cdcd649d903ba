/*
 * Declares an empty marker interface with no methods to implement.
 */
package app.nearby.parcel;

public interface VibrationPatterns {
}
