/*
 * Schedules the plugin's teardown on its handler at most once per plugin.
 */
package app.discovery;

import app.playback.dispatch.DispatchTask;

public final class ReleaseTask extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    @Override
    public Object invoke() {
        var plugin = (FindingPlugin) this.receiver;
        // flushScheduled is set before posting, so repeated calls post only one
        // DispatchTask. If the handler rejects the post, the call throws.
        if (!plugin.flushScheduled) {
            plugin.flushScheduled = true;
            if (!plugin.handler.post(new DispatchTask(5, plugin))) {
                throw new IllegalStateException("Check failed.");
            }
        }
        return kotlin.Unit.INSTANCE;
    }

    public ReleaseTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
