/*
 * Calls maybeReleaseResources on the FindingPlugin bound as this action's receiver when invoke() runs,
 * then returns Unit.INSTANCE.
 */
package app.discovery;

public final class ReleaseAction extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
  public ReleaseAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
    super(arity, receiver, owner, name, signature, flags);
  }

  @Override
  public final Object invoke() {
    FindingPlugin plugin = (FindingPlugin) this.receiver;
    FindingPlugin instance = FindingPlugin.INSTANCE;
    plugin.maybeReleaseResources();
    return kotlin.Unit.INSTANCE;
  }}
