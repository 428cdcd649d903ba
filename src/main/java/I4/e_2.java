/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the members its kind reads or writes; what a() returns
 * belongs to that library.
 */
package I4;

public abstract class e_2 {
    public Runnable b;

    public A.e_2 a;

    public abstract Object a();
}
