/*
 * Passes a Boolean argument to target.N and returns a5.k_2.a; all three kinds behave the same way.
 */
package app.discovery;

public final class ValueSetterCallback implements o5.l_2 {
    public final A5.n_2 target;
    public final int kind;

    public ValueSetterCallback(A5.n_2 job, int kind) {
        this.kind = kind;
        this.target = job;
    }

    @Override
    public final Object a(Object obj) {
        switch (kind) {
            case 0: {
                // getClass() forces a NullPointerException on a null argument before the cast.
                obj.getClass();
                Boolean value = (Boolean) obj;
                target.N(value);
                return a5.k_2.a;
            }
            case 1: {
                obj.getClass();
                Boolean result = (Boolean) obj;
                target.N(result);
                return a5.k_2.a;
            }
            default: {
                obj.getClass();
                Boolean value = (Boolean) obj;
                target.N(value);
                return a5.k_2.a;
            }
        }
    }
}
