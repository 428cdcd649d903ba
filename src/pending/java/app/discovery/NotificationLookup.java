/*
 * Builds a media state description from this app's active notification with id 889. It combines
 * that notification's data with the target's app id, the stored tag, key and strict flag, and the
 * recording mode.
 */
package app.discovery;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationLookup implements Function0 {

    public final LocalMediaPlugin host;
    public final MediaOwner target;
    public final java.lang.String tag;
    public final java.lang.String key;
    public final boolean strict;
    public final RecordingKind mode;

    public NotificationLookup(LocalMediaPlugin localMediaPlugin, MediaOwner mediaOwner, java.lang.String str, boolean z, java.lang.String str2, RecordingKind recordingKind) {
        this.host = localMediaPlugin;
        this.target = mediaOwner;
        this.tag = str;
        this.strict = z;
        this.key = str2;
        this.mode = recordingKind;
    }

    @Override
    public final Object invoke() {
        final StatusBarNotification[] activeNotifications = this.host.notificationManager().getActiveNotifications();
        Intrinsics.checkNotNullExpressionValue(activeNotifications, "getActiveNotifications(...)");
        java.lang.Object status = null;
        StatusBarNotification match = null;
        for (final StatusBarNotification candidate : activeNotifications) {
            // Takes the first active notification with id 889. If there is none, or it lacks a
            // notification or extras, status stays null and is passed on as null.
            if (candidate.getId() == 889) {
                match = candidate;
                break;
            }
        }
        if (match != null) {
            final Notification notification = match.getNotification();
            if (notification != null) {
                final Bundle extras = notification.extras;
                if (extras != null) {
                    // Reads the media purpose, recording purpose, notification text and recording
                    // kind from the extras; a missing key gives a null field.
                    status = new MediaInfo(extras.getString("com.example.nonetchat.MEDIA_PURPOSE"), extras.getString("com.example.nonetchat.RECORDING_PURPOSE"), extras.getCharSequence(Notification.EXTRA_TEXT), extras.getString("com.example.nonetchat.RECORDING_KIND"));
                }
            }
        }
        final java.lang.String appId = this.target.appId;
        // Only AUDIO_VIDEO maps to audioVideo; every other mode is reported as audio.
        final java.lang.String kindName = (this.mode == RecordingKind.AUDIO_VIDEO) ? "audioVideo" : "audio";
        return DeviceState.buildMediaState((MediaInfo) status, appId, this.tag, strict, key, kindName);
    }
}
