package app.mp4.recording;

import h0.m0_2;
import h0.n0_2;

import x0.h0_2;

/**
 * Forwards every call unchanged. For e, reset, stop and release it records a throw in
 * rendererFailed. rendererReleased is set only when release returns. RendererFactory.allReady
 * reads both flags.
 */
public final class GuardedRenderer implements m0_2 {
    public final m0_2 delegate;
    /**
     * Volatile, so a read on another thread sees the latest value.
     */
    public volatile boolean rendererReleased;
    public volatile boolean rendererFailed;
    public boolean releaseStarted;

    public GuardedRenderer(m0_2 delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Missing original preview renderer");
        }
        this.delegate = delegate;
    }

    @Override
    public int A() {
        return delegate.A();
    }

    @Override
    public void B(int shift, i0.k_2 clock, d0.A source) {
        delegate.B(shift, clock, source);
    }

    @Override
    public boolean a() {
        return delegate.a();
    }

    @Override
    public boolean c() {
        return delegate.c();
    }

    @Override
    public void d(long time, long realtime) {
        delegate.d(time, realtime);
    }

    @Override
    public void e() {
        try {
            delegate.e();
        } catch (RuntimeException | Error error) {
            // The failure is recorded, then rethrown unchanged, so the caller still sees it.
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public boolean g() {
        return delegate.g();
    }

    @Override
    public long h(long timeUs, long realtime) {
        return delegate.h(timeUs, realtime);
    }

    @Override
    public void i(n0_2 span, a0.p[] format, h0_2 formats, long time, boolean joining, boolean mayRenderStartOfStream, long startPositionUs, long offsetUs, x0.H_2 map) {
        delegate.i(span, format, formats, time, joining, mayRenderStartOfStream, startPositionUs, offsetUs, map);
    }

    @Override
    public void j() {
        delegate.j();
    }

    @Override
    public void k() {
        delegate.k();
    }

    @Override
    public void l(a0.T_2 param) {
        delegate.l(param);
    }

    @Override
    public void m(a0.p[] format, h0_2 source, long time, long realtime, x0.H_2 map) {
        delegate.m(format, source, time, realtime, map);
    }

    @Override
    public void n(long time, boolean joining) {
        delegate.n(time, joining);
    }

    @Override
    public h0.b_2 o() {
        return delegate.o();
    }

    @Override
    public void p(float speed, float targetSpeed) {
        delegate.p(speed, targetSpeed);
    }

    @Override
    public void r(int what, Object object) {
        delegate.r(what, object);
    }

    @Override
    public void release() {
        // The delegate release runs at most once. A repeat call does nothing after a clean
        // release. If the first attempt threw or has not finished, a repeat call throws instead of
        // retrying.
        if (!releaseStarted) {
            releaseStarted = true;
            try {
                delegate.release();
                // Set only after the delegate returns, so a throw leaves it false.
                rendererReleased = true;
            } catch (RuntimeException | Error error) {
                rendererFailed = true;
                throw error;
            }
        } else if (!rendererReleased || rendererFailed) {
            throw new IllegalStateException("Original preview renderer release remains uncertain");
        }
    }

    @Override
    public void reset() {
        try {
            delegate.reset();
        } catch (RuntimeException | Error error) {
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public h0_2 s() {
        return delegate.s();
    }

    @Override
    public void start() {
        delegate.start();
    }

    @Override
    public void stop() {
        try {
            delegate.stop();
        } catch (RuntimeException | Error error) {
            rendererFailed = true;
            throw error;
        }
    }

    @Override
    public int t() {
        return delegate.t();
    }

    @Override
    public void u() {
        delegate.u();
    }

    @Override
    public long v() {
        return delegate.v();
    }

    @Override
    public boolean w() {
        return delegate.w();
    }

    @Override
    public boolean y(long position) {
        return delegate.y(position);
    }

    @Override
    public h0.Q_2 z() {
        return delegate.z();
    }
}
