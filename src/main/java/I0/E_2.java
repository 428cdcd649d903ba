/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name adapter.DispatchTask kind 1 uses; the kind only passes it on.
 */
package I0;

public abstract class E_2 {
}
