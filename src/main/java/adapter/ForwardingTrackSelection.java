/*
 * Wraps an ExoTrackSelection and forwards nearly every call to it, but answers track-group queries
 * from its own trackGroup. Indices returned by the delegate are turned into formats through
 * trackGroup.getFormat, so those indices must fit that group. equals and hashCode both combine the
 * delegate with the track group.
 */
package adapter;

import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.source.chunk.Chunk;
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;

import java.util.List;

public final class ForwardingTrackSelection implements ExoTrackSelection {
    public final ExoTrackSelection delegate;
    public final TrackGroup trackGroup;

    public ForwardingTrackSelection(ExoTrackSelection delegate, TrackGroup trackGroup) {
        this.delegate = delegate;
        this.trackGroup = trackGroup;
    }

    @Override
    public final int getType() {
        return this.delegate.getType();
    }

    @Override
    public final void enable() {
        this.delegate.enable();
    }

    @Override
    public final void disable() {
        this.delegate.disable();
    }

    @Override
    public final boolean shouldCancelChunkLoad(long position, Chunk chunk, List queue) {
        return this.delegate.shouldCancelChunkLoad(position, chunk, queue);
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return this.trackGroup;
    }

    @Override
    public final void onDiscontinuity() {
        this.delegate.onDiscontinuity();
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean enabled) {
        this.delegate.onPlayWhenReadyChanged(enabled);
    }

    @Override
    public final void onPlaybackSpeed(float speed) {
        this.delegate.onPlaybackSpeed(speed);
    }

    @Override
    public final int length() {
        return this.delegate.length();
    }

    @Override
    public final int getIndexInTrackGroup(int index) {
        return this.delegate.getIndexInTrackGroup(index);
    }

    @Override
    public final Format getSelectedFormat() {
        // The delegate's getSelectedIndexInTrackGroup() index picks the format from this wrapper's
        // group.
        return this.trackGroup.getFormat(this.delegate.getSelectedIndexInTrackGroup());
    }

    @Override
    public final int getSelectedIndex() {
        return this.delegate.getSelectedIndex();
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return this.delegate.getSelectedIndexInTrackGroup();
    }

    @Override
    public final Object getSelectionData() {
        return this.delegate.getSelectionData();
    }

    @Override
    public final int getSelectionReason() {
        return this.delegate.getSelectionReason();
    }

    @Override
    public final boolean excludeTrack(int index, long duration) {
        return this.delegate.excludeTrack(index, duration);
    }

    @Override
    public final boolean isTrackExcluded(int index, long time) {
        return this.delegate.isTrackExcluded(index, time);
    }

    /**
     * True for the same object, or for another wrapper whose delegate equals this one; the track
     * group is not compared here.
     */
    public final boolean isSameDelegate(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ForwardingTrackSelection)) {
            return false;
        }
        ForwardingTrackSelection forwardingTrackSelection = (ForwardingTrackSelection) obj;
        return this.delegate.equals(forwardingTrackSelection.delegate);
    }

    @Override
    public final void updateSelectedTrack(long position, long bufferedDuration, long availableDuration, List queue, MediaChunkIterator[] iterators) {
        this.delegate.updateSelectedTrack(position, bufferedDuration, availableDuration, queue, iterators);
    }

    @Override
    public final void onRebuffer() {
        this.delegate.onRebuffer();
    }

    @Override
    public final int indexOf(Format format) {
        // The format is first mapped to an index by trackGroup.indexOf, then the delegate resolves
        // that index with indexOf(int).
        return this.delegate.indexOf(this.trackGroup.indexOf(format));
    }

    @Override
    public final int indexOf(int index) {
        return this.delegate.indexOf(index);
    }

    @Override
    public final Format getFormat(int index) {
        // The delegate's getIndexInTrackGroup(index) result is used as a position in this group's format array.
        return this.trackGroup.getFormat(this.delegate.getIndexInTrackGroup(index));
    }

    @Override
    public final int evaluateQueueSize(long position, List queue) {
        return this.delegate.evaluateQueueSize(position, queue);
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields that equals compares, so equal wrappers hash alike.
        return this.trackGroup.hashCode() + (this.delegate.hashCode() * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        // Requires both an equal delegate and an equal track group.
        return isSameDelegate(obj) && (obj instanceof ForwardingTrackSelection) && this.trackGroup.equals(((ForwardingTrackSelection) obj).trackGroup);
    }
}
