/*
 * Forwards an exception to the platform's uncaught-exception pre-handler, but only on API levels
 * 26 and 27; other levels do nothing. The pre-handler getter on Thread is found by reflection once
 * and cached in a volatile field. The instance is a context element registered under
 * UncaughtKey.KEY.
 */
package app.dispatch;

import coroutines.UncaughtKey;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class UncaughtExceptionForwarder extends context.AbstractContextElement implements context.ExceptionHandler {
    /**
     * Starts as this, meaning the lookup has not run yet. After the first lookup it holds the
     * resolved Method, or null when the lookup failed.
     */
    private volatile Object _preHandler;

    public UncaughtExceptionForwarder() {
        super(UncaughtKey.KEY);
        this._preHandler = this;
    }

    public final void dispatchUncaught(Throwable exception) throws IllegalAccessException, InvocationTargetException {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (26 <= sdkVersion && sdkVersion < 28) {
            Object current = this._preHandler;
            Method method;
            if (current != this) {
                method = (Method) current;
            } else {
                Method candidate = null;
                try {
                    Method declared = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    int modifiers = declared.getModifiers();
                    // A method that is not both public and static is rejected, so the candidate
                    // stays null.
                    if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)) {
                        candidate = declared;
                    }
                } catch (Throwable ignored) {
                    candidate = null;
                }
                // Null is cached too, so a failed lookup is never retried on later calls.
                this._preHandler = candidate;
                method = candidate;
            }

            Object result;
            if (method != null) {
                // Invoked statically with no arguments; access and invocation failures propagate
                // as the declared checked exceptions.
                result = method.invoke((Object) null, new Object[0]);
            } else {
                result = null;
            }

            Thread.UncaughtExceptionHandler handler = null;
            // A null result, or one that is not a handler, means nothing is forwarded.
            if (result instanceof Thread.UncaughtExceptionHandler) {
                handler = (Thread.UncaughtExceptionHandler) result;
            }
            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
