package callbacks;

import app.discovery.ConnectivityGate;

/**
 * Two-argument callback whose kind selects the action. Kind 2 takes the answer to a UWB
 * permission request (the request's trigger and whether it was granted) to its gate: the gate is
 * armed, wants the grant when the answer is yes, and evaluates.
 */
public final class ActionCallback implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final Object target;

    public ActionCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object trigger, Object granted) {
        switch (this.kind) {
            case 2: {
                ConnectivityGate gate = (ConnectivityGate) this.target;
                gate.armed = true;
                gate.wantsNetwork = ((Boolean) granted).booleanValue();
                gate.evaluate();
                return kotlin.Unit.INSTANCE;
            }
            default:
                throw new IllegalArgumentException("Unknown ActionCallback kind " + this.kind);
        }
    }
}
