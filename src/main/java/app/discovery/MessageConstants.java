package app.discovery;

import java.util.Set;

import kotlin.text.Regex;

/**
 * The notification-action names that ActionDatabase and the notification launch check read: the
 * action-token pattern (tokens are 24-character unpadded base64url, as ActionDatabase makes them)
 * and the action kinds each kind of notification offers (NotificationController's buildAction
 * calls), so a reply is accepted only under a kind its notification showed.
 */
public final class MessageConstants {
    public static final Regex uuidPattern = Base64UrlPatterns.tokenPattern;

    /** A journey notification: confirm and extend. */
    public static final Set<String> actionKeywords = Set.of("confirm", "extend");

    /** A contact or group notification: reply and read. */
    public static final Set<String> replyKeywords = Set.of("reply", "read");

    /** A contact or group SOS notification: coming, where and reply. */
    public static final Set<String> allKeywords = Set.of("coming", "where", "reply");

    private MessageConstants() {
    }
}
