/*
 * When invoked, checks whether a media operation started earlier is still current, by comparing
 * values captured at construction with the plugin's live state.
 */
package app.discovery;

import kotlin.jvm.functions.Function0;

public final class ActiveCheck implements Function0 {

    public final LocalMediaPlugin host;
    public final int generation;
    public final MediaOwner target;
    public final java.lang.String tag;
    public final RecordingKind mode;
    public final boolean strict;

    public ActiveCheck(LocalMediaPlugin localMediaPlugin, int i, MediaOwner mediaOwner, java.lang.String str, RecordingKind recordingKind, boolean z) {
        this.host = localMediaPlugin;
        this.generation = i;
        this.target = mediaOwner;
        this.tag = str;
        this.mode = recordingKind;
        this.strict = z;
    }

    @Override
    public final Object invoke() {
        LocalMediaPlugin localMediaPlugin = this.host;
        // Every condition must hold: attachCount still equals generation, a channel exists, the
        // owner is the same object, the gate is owned by target under tag, and the mode matches.
        // With strict set, the gate must also be attached and notifications allowed, and the
        // target must be a MONITOR or the activity resumed. For example, generation 3 after
        // attachCount has moved to 4 gives false.
        boolean active =
                localMediaPlugin.attachCount == this.generation
                        && localMediaPlugin.channel != null
                        && localMediaPlugin.owner == this.target
                        && localMediaPlugin.mediaGate.isOwnedBy(this.target, this.tag)
                        && this.target.mode == this.mode
                        && (!this.strict
                        || (localMediaPlugin.mediaGate.isAttached(this.target)
                        && localMediaPlugin.notificationsAllowed()
                        && (this.target.role == MediaRole.MONITOR
                        || localMediaPlugin.isActivityResumed())));
        return active;
    }
}
