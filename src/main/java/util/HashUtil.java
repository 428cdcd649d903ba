/*
 * The steps of a data class's hashCode that the minifier moved out into shared helpers: each adds
 * one field's hash to the running result and multiplies by the factor.
 */
package util;

public final class HashUtil {
    private HashUtil() {
    }

    /** (result + value.hashCode()) * factor; value must not be null. */
    public static int accumulateString(String value, int result, int factor) {
        return (result + value.hashCode()) * factor;
    }

    /** (result + Long.hashCode(value)) * factor. */
    public static int accumulateLong(int result, int factor, long value) {
        return (result + Long.hashCode(value)) * factor;
    }
}
