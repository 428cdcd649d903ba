/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the field its kind reads.
 */
package A;

public abstract class e_2 {
    public Object l;
}
