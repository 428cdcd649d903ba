/*
 * A type of a minified library whose name and library cannot be identified, declared under the
 * name the switch class uses, with only the members its kind reads or writes; e() belongs to
 * that library.
 */
package I4;

import java.util.HashMap;
import java.util.HashSet;

public abstract class h_2 {
    public HashSet<f_2> o;

    public HashSet<f_2> p;

    public HashMap<Object, Object> q;

    public abstract void e(f_2 entry);
}
