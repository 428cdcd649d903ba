/*
 * Gives several subclasses one shared base: the mutability number, fixed at construction, tells
 * the variants apart, and the untyped value field holds each one's state. The property-delegate
 * methods treat value as an Integer and report every set to onValueChanged. The window queries
 * treat it as a reusable Window and cast this to PlayerHost, so each group works only for
 * subclasses built for it. The RenderHost and ListLayoutManager constructors set variants 1 and 4.
 */
package app.playback.dispatch;

import android.graphics.Rect;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import media.PlayerListener;
import media.Timeline;
import media.Window;

import player.PlayerHost;

import properties.PropertyDelegate;

import recycler.AxisHelper;
import recycler.ListLayoutManager;

import kotlin.reflect.KProperty;

import rendering.RenderHost;

/**
 * Shared base of several helpers; {@link #mutability} tells which variant an instance is,
 * and {@link #value} holds that variant's state.
 */
public abstract class PlayerProperty implements PlayerListener, PropertyDelegate {

    /**
     * Orientation 0 or 1 gives an AxisHelper for that axis over the layout manager, and any other
     * value throws IllegalArgumentException.
     */
    public static PlayerProperty forOrientation(ListLayoutManager sink, int type) {
        if (type == 0) {
            return new AxisHelper(sink, 0);
        }
        else if (type == 1) {
            return new AxisHelper(sink, 1);
        }
        else {
            throw new IllegalArgumentException("invalid orientation");
        }
    }

    /**
     * Variant 3 starts at Integer 0, and every other int variant starts with a new Window that the
     * window queries reuse.
     */
    public PlayerProperty(int mutability) {
        this.mutability = mutability;
        switch (mutability) {
            case 3:
                value = 0;
                return;
            default:
                value = new Window();
                return;
        }
    }

    public PlayerProperty(RenderHost value) {
        mutability = 1;
        this.value = value;
    }

    public PlayerProperty(ListLayoutManager value) {
        mutability = 4;
        new Rect();
        this.value = value;
    }

    @Override
    public Object getValue(Object thisRef, KProperty property) {
        Intrinsics.checkNotNullParameter(property, "property");
        // The cast works only while value holds an Integer; a Window value throws
        // ClassCastException.
        return (Integer) value;
    }

    public void setValue(KProperty property, Integer value) {
        Intrinsics.checkNotNullParameter(property, "property");
        // The old value is read before it is replaced, so onValueChanged gets both; setting 5 over
        // 0 reports (0, 5).
        Integer oldValue = (Integer) this.value;
        this.value = value;
        onValueChanged(property, oldValue, value);
    }

    @Override
    public String toString() {
        // Only variant 3 prints its integer, such as ObservableProperty(value=5); the others use
        // Object's default.
        switch (mutability)
        {
            case 3:
                return "ObservableProperty(value=" + (Integer)value + ')';
            default:
                return super.toString();
        }
    }

    public final int mutability;
    public Object value;

    /**
     * An empty timeline gives false without a lookup. Otherwise the shared Window is filled for
     * the current index and its seekable flag is read.
     */
    public boolean isCurrentWindowSeekable() {
        PlayerHost player = (PlayerHost) this;
        Timeline timeline = player.getTimeline();
        return !timeline.isEmpty()
                && timeline.getWindow(
                        player.getCurrentIndex(),
                (Window) value, 0L)
                .seekable;
    }
    public boolean isCurrentWindowPlayable() {
        PlayerHost player = (PlayerHost) this;
        Timeline timeline = player.getTimeline();
        return !timeline.isEmpty()
                && timeline.getWindow(
                player.getCurrentIndex(),
                (Window) value, 0L)
                .isPlayable();
    }

    /** Returns whether the player is playing. */
    public boolean isPlayingNow() {
        PlayerHost player = (PlayerHost) this;
        // Playing needs state 3, play-when-ready and suppression reason 0, and verifyThread runs
        // only after the first two hold.
        if (player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
            player.verifyThread();
            if (player.playbackInfo.suppressionReason == 0) {
                return true;
            }
        }
        return false;
    }

    public abstract void onValueChanged(KProperty property, Integer oldValue, Integer newValue);
    public abstract void setMediaItems(ArrayList items);
    public abstract void seekTo(int index, long time, boolean first);
    public abstract int getViewStart(View view);
    public abstract int getViewEnd(View view);
    public abstract int getTotalSpace();
    public abstract int getStartAfterPadding();
    public abstract int getEndAfterPadding();
}
