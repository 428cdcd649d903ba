/*
 * Looks up Throwable's public addSuppressed(Throwable) method once, when the class initializes,
 * and publishes it in a static field for reflective calls; the field is null when no such method
 * is found.
 */
package app.util;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ThrowableReflection {
    // Throwable.addSuppressed(Throwable), or null when the runtime lacks it
    public static final Method addSuppressedMethod;

    static {
        // getMethods lists public methods only, inherited ones included.
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        Object obj = null;
        for (Method method : methods) {
            if (Intrinsics.areEqual(method.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                // Both the name and the single Throwable parameter must match; the first match
                // ends the search.
                if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                    obj = method;
                    break;
                }
            }
        }
        // obj is still null if nothing matched, so the field becomes null and class initialization
        // does not fail.
        addSuppressedMethod = (Method) obj;
        for (Method method2 : methods) {
            if (Intrinsics.areEqual(method2.getName(), "getSuppressed")) {
                break;
            }
        }
    }
}
