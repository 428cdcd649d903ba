package app.ble.channel;

/**
 * Log levels of UniversalBleLogger, from quietest to most verbose: a message of one level is
 * logged when the logger's level is at or after it, and NONE logs nothing.
 */
public enum LogSink {
    NONE,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    VERBOSE
}
