package app.work;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;

/**
 * Helpers of the generated message classes: deep equality and hashing that compare arrays,
 * lists and maps by content, and the failure value a Result-taking callback receives.
 */
public final class ParcelWriter {
    private ParcelWriter() {
    }

    /** True when both values are equal; arrays, lists and maps are compared element by element. */
    public static boolean equal(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof int[] && b instanceof int[]) {
            return Arrays.equals((int[]) a, (int[]) b);
        }
        if (a instanceof long[] && b instanceof long[]) {
            return Arrays.equals((long[]) a, (long[]) b);
        }
        if (a instanceof double[] && b instanceof double[]) {
            return Arrays.equals((double[]) a, (double[]) b);
        }
        if (a instanceof List && b instanceof List) {
            List left = (List) a;
            List right = (List) b;
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                if (!equal(left.get(i), right.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map left = (Map) a;
            Map right = (Map) b;
            if (left.size() != right.size()) {
                return false;
            }
            for (Object entry : left.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (!right.containsKey(e.getKey()) || !equal(e.getValue(), right.get(e.getKey()))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    /** Same as {@link #equal}. */
    public static boolean areEqual(Object a, Object b) {
        return equal(a, b);
    }

    /** A hash that agrees with {@link #equal}: arrays, lists and maps hash by content; null is 0. */
    public static int hashCodeOf(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof byte[]) {
            return Arrays.hashCode((byte[]) value);
        }
        if (value instanceof int[]) {
            return Arrays.hashCode((int[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.hashCode((long[]) value);
        }
        if (value instanceof double[]) {
            return Arrays.hashCode((double[]) value);
        }
        if (value instanceof List) {
            int hash = 1;
            for (Iterator it = ((List) value).iterator(); it.hasNext(); ) {
                hash = hash * 31 + hashCodeOf(it.next());
            }
            return hash;
        }
        if (value instanceof Map) {
            int hash = 0;
            for (Object entry : ((Map) value).entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                hash += hashCodeOf(e.getKey()) ^ hashCodeOf(e.getValue());
            }
            return hash;
        }
        return value.hashCode();
    }

    /** The failed Result value (kotlin.Result.Failure) holding the throwable. */
    public static Object toFailure(Throwable error) {
        return ResultKt.createFailure(error);
    }
}
