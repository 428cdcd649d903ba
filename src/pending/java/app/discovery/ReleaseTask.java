/*
 * Schedules the plugin's teardown on its handler at most once per plugin.
 */
package app.discovery;

import video.render.TeardownRunnable;

public final class ReleaseTask extends p5.h_2 implements o5.a_2 {
    @Override
    public Object b() {
        var plugin = (FindingPlugin) this.l;
        // releaseScheduled is set before posting, so repeated calls post only one
        // TeardownRunnable. If the handler rejects the post, the call throws.
        if (!plugin.releaseScheduled) {
            plugin.releaseScheduled = true;
            if (!plugin.handler.post(new TeardownRunnable(5, plugin))) {
                throw new IllegalStateException("Check failed.");
            }
        }
        return a5.k_2.a;
    }

    public ReleaseTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags, kind);
    }
}
