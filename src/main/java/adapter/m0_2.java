/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name DispatchTask kind 1 uses, with only the member it calls.
 */
package adapter;

public interface m0_2 {
    void E(I0.E_2 argument);
}
