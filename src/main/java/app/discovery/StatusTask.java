/*
 * Function object whose invoke() returns the bound FindingPlugin's isReady() result.
 */
package app.discovery;

public final class StatusTask extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    @Override
    public Object invoke() {
        var plugin = (FindingPlugin) this.receiver;
        var active = FindingPlugin.activeInstance;
        return plugin.isReady();
    }

    public StatusTask(int arity, Object receiver, Class owner, String name, String signature, int flags, int kind) {
        super(arity, receiver, owner, name, signature, flags);
    }
}
