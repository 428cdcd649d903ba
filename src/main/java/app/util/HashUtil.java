package app.util;

/** String helpers of the parcel classes' toString. */
public final class HashUtil {
    private HashUtil() {
    }

    /** The value between prefix and suffix. */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
