package support;

import android.util.Log;

/** Text helpers used when an error is sent back over a Pigeon channel. */
public final class HashUtil {
    private HashUtil() {
    }

    /**
     * The details part of an error reply: the prefix, the error's cause, the separator and the
     * error's stack trace, in that order.
     */
    public static String describeCause(Throwable error, StringBuilder prefix, String separator, Throwable traced) {
        prefix.append(error.getCause());
        prefix.append(separator);
        prefix.append(Log.getStackTraceString(traced));
        return prefix.toString();
    }
}
