/*
 * Wraps one call on NavigationChannelHandler for a fixed request, with mode choosing which call
 * runs when invoked.
 */
package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredCall implements Function0<Object> {
    public final int mode;
    public final NavigationChannelHandler service;
    public final CaptureRequest request;

    public DeferredCall(final NavigationChannelHandler service, final CaptureRequest request, final int mode) {
        this.mode = mode;
        this.service = service;
        this.request = request;
    }

    @Override
    public final Object invoke() {
        // Mode 0 ends navigation, mode 1 returns isActive's result, and any other mode publishes a
        // fix; the void calls return Unit so every mode fits Function0.
        switch (this.mode) {
        default: {
            this.service.publishFix(this.request);
            return Unit.INSTANCE;
        }
        case 0: {
            this.service.endNavigation(this.request);
            return Unit.INSTANCE;
        }
        case 1: {
            return this.service.isActive(this.request);
        }
        }
    }
}
