/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the members its kind reads or writes.
 */
package I4;

public abstract class f_2 {
    public e_2 f;

    public Runnable e;
}
