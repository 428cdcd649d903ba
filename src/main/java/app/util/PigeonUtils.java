package app.util;

/** String helpers of the parcel classes' toString. */
public final class PigeonUtils {
    private PigeonUtils() {
    }

    /** The three parts joined in order. */
    public static String concat(String prefix, String value, String suffix) {
        return prefix + value + suffix;
    }
}
