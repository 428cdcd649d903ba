/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the member its kind calls.
 */
package F4;

public interface d_2 {
    boolean k();
}
