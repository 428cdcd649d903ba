/*
 * Reads the secure-storage options that Flutter passes as a map of option names to values.
 */
package ble.bridge;

import java.util.Map;

public final class OptionsReader {
    private OptionsReader() {
    }

    /** The option as a string, or null when it is missing or not a string. */
    public static String getString(String key, Map<?, ?> options) {
        Object value = options.get(key);
        return value instanceof String ? (String) value : null;
    }

    /**
     * The option as a boolean: a Boolean as it is, a string "true" or "false" parsed, anything
     * else (including a missing option) gives defaultValue.
     */
    public static boolean getBoolean(String key, Map<?, ?> options, boolean defaultValue) {
        Object value = options.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            String text = (String) value;
            if ("true".equalsIgnoreCase(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        }
        return defaultValue;
    }
}
