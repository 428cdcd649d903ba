/*
 * Calls maybeReleaseResources on the FindingPlugin bound as this action's receiver when b() runs,
 * then returns a5.k_2.a.
 */
package app.discovery;

public final class ReleaseAction extends p5.h_2 implements o5.a_2 {
  public ReleaseAction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags) {
    super(arity, receiver, owner, name, signature, flags, extraFlags);
  }

  @Override
  public final Object b() {
    FindingPlugin plugin = (FindingPlugin) this.l;
    FindingPlugin instance = FindingPlugin.INSTANCE;
    plugin.maybeReleaseResources();
    return a5.k_2.a;
  }}
