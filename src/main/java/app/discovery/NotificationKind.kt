package app.discovery

/**
 * How NotificationController.classifyNotification sorts an active notification of the current
 * owner: SOS notifications are reposted with a generic text, PRIVATE ones are cancelled.
 */
enum class NotificationKind {
    SOS,
    PRIVATE,
}
