package app.text;

/** String joining used when channel names are built. */
public final class TextUtil {
    private TextUtil() {
    }

    /** The two parts joined; a null part is written as "null", as string concatenation does. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
