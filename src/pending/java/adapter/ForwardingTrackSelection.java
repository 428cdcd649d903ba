/*
 * Wraps a D0.v_2 and forwards nearly every call to it, but answers track-group queries from its
 * own trackGroup. Indices returned by the delegate are turned into formats by indexing
 * trackGroup.d, so those indices must fit that group's array. equals and hashCode both combine the
 * delegate with the track group.
 */
package adapter;

import java.util.List;

public final class ForwardingTrackSelection implements D0.v_2 {
    public final D0.v_2 delegate;
    public final d0.U_2 trackGroup;

    public ForwardingTrackSelection(D0.v_2 delegate, d0.U_2 trackGroup) {
        this.delegate = delegate;
        this.trackGroup = trackGroup;
    }

    @Override
    public final void n() {
        this.delegate.n();
    }

    @Override
    public final void e() {
        this.delegate.e();
    }

    @Override
    public final boolean j(long position, B0.g_2 chunk, List queue) {
        return this.delegate.j(position, chunk, queue);
    }

    @Override
    public final d0.U_2 h() {
        return this.trackGroup;
    }

    @Override
    public final void w() {
        this.delegate.w();
    }

    @Override
    public final void l(boolean enabled) {
        this.delegate.l(enabled);
    }

    @Override
    public final void u(float speed) {
        this.delegate.u(speed);
    }

    @Override
    public final int length() {
        return this.delegate.length();
    }

    @Override
    public final int o(int index) {
        return this.delegate.o(index);
    }

    @Override
    public final d0.p_2 r() {
        // The delegate's q() index picks the format from this wrapper's group.
        return this.trackGroup.d[this.delegate.q()];
    }

    @Override
    public final int i() {
        return this.delegate.i();
    }

    @Override
    public final int q() {
        return this.delegate.q();
    }

    @Override
    public final Object v() {
        return this.delegate.v();
    }

    @Override
    public final int s() {
        return this.delegate.s();
    }

    @Override
    public final boolean g(int index, long duration) {
        return this.delegate.g(index, duration);
    }

    @Override
    public final boolean t(int index, long time) {
        return this.delegate.t(index, time);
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
    public final void f(long position, long bufferedDuration, long availableDuration, List queue, B0.o_2[] iterators) {
        this.delegate.f(position, bufferedDuration, availableDuration, queue, iterators);
    }

    @Override
    public final void x() {
        this.delegate.x();
    }

    @Override
    public final int k(d0.p_2 format) {
        // The format is first mapped to an index by trackGroup.a, then the delegate resolves that
        // index with y.
        return this.delegate.y(this.trackGroup.a(format));
    }

    @Override
    public final int y(int index) {
        return this.delegate.y(index);
    }

    @Override
    public final d0.p_2 m(int index) {
        // The delegate's o(index) result is used as a position in this group's format array.
        return this.trackGroup.d[this.delegate.o(index)];
    }

    @Override
    public final int p(long position, List queue) {
        return this.delegate.p(position, queue);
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
