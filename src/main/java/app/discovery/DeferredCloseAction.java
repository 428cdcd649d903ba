/*
 * A function reference bound to a FindingPlugin that posts at most one flush task to the plugin's
 * handler. While flushScheduled is true, further calls do nothing and just return Unit.
 */
package app.discovery;

import app.playback.dispatch.DispatchTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredCloseAction extends kotlin.jvm.internal.FunctionReferenceImpl implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        final FindingPlugin findingPlugin = (FindingPlugin) this.receiver;
        if (!findingPlugin.flushScheduled) {
            findingPlugin.flushScheduled = true;
            // Handler.post returns false when the message cannot be queued, for example while the
            // looper is quitting. The flag then stays set and the failure surfaces as an
            // IllegalStateException.
            if (!findingPlugin.handler.post(new DispatchTask(5, findingPlugin))) {
                throw new IllegalStateException("Check failed.");
            }
        }
        return Unit.INSTANCE;
    }

    public DeferredCloseAction(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2, i2);
    }

    /**
     * The extra trailing int is ignored; this overload delegates to the six-argument constructor.
     */
    public DeferredCloseAction(int i, Object obj, Class cls, String str, String str2, int i2, int i3) {
        this(i, obj, cls, str, str2, i2);
    }
}
