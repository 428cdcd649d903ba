/*
 * Function object whose b() returns the bound FindingPlugin's isReady() result.
 */
package app.discovery;

public final class StatusTask extends p5.h_2 implements o5.a_2 {
    @Override
    public Object b() {
        var plugin = (FindingPlugin) this.l;
        var active = FindingPlugin.activeInstance;
        return plugin.isReady();
    }

    public StatusTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags, kind);
    }
}
