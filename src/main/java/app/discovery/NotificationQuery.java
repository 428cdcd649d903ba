/*
 * Checks whether the notification posted under id 889 still describes the expected recording. It
 * scans the active notifications, builds a LocalMediaNotice from the found notification's extras,
 * and passes it with the peer's token and this query's token and purpose settings to
 * ProxyRecordingUtils.matchesRecordingState, returning that result.
 */
package app.discovery;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationQuery implements Function0<Object> {
    public final LocalMediaPlugin session;
    public final MediaOwner peer;
    public final String token;
    public final boolean requireMonitor;
    public final String purpose;
    public final RecordingKind purposeKind;

    public NotificationQuery(final LocalMediaPlugin session, final MediaOwner peer, final String token, final boolean requireMonitor, final String purpose, final RecordingKind purposeKind) {
        this.session = session;
        this.peer = peer;
        this.token = token;
        this.requireMonitor = requireMonitor;
        this.purpose = purpose;
        this.purposeKind = purposeKind;
    }

    @Override
    public final Object invoke() {
        final StatusBarNotification[] activeNotifications = this.session.notificationManager().getActiveNotifications();
        Intrinsics.checkNotNullExpressionValue(activeNotifications, "getActiveNotifications(...)");

        StatusBarNotification statusBarNotification = null;
        // Only the first notification with that id is used; the loop stops there.
        for (int length = activeNotifications.length, i = 0; i < length; ++i) {
            final StatusBarNotification statusBarNotification2 = activeNotifications[i];
            if (statusBarNotification2.getId() == 889) {
                statusBarNotification = statusBarNotification2;
                break;
            }
        }
        // The notice stays null when no such notification, notification object or extras exist,
        // and null is still handed to the matcher.
        LocalMediaNotice localMediaNotice = null;
        if (statusBarNotification != null) {
            final Notification notification = statusBarNotification.getNotification();
            if (notification != null) {
                final Bundle extras = notification.extras;
                if (extras != null) {
                    // Bundle reads return null for absent keys, so a notice with some empty fields
                    // can reach the matcher.
                    localMediaNotice = new LocalMediaNotice(extras.getString("org.example.nonetchat.MEDIA_PURPOSE"), extras.getString("org.example.nonetchat.RECORDING_PURPOSE"), extras.getCharSequence("android.text"), extras.getString("org.example.nonetchat.RECORDING_KIND"));
                }
            }
        }
        // The kind goes over as a string: AUDIO_VIDEO maps to audioVideo, and every other kind,
        // including null, maps to audio.
        return ProxyRecordingUtils.matchesRecordingState(localMediaNotice, this.peer.token, this.token, this.requireMonitor, this.purpose, (this.purposeKind == RecordingKind.AUDIO_VIDEO) ? "audioVideo" : "audio");
    }
}
