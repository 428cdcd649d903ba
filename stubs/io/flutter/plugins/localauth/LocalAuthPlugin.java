// Stands in for the local_auth Flutter plugin, only for the static hook the app calls.
package io.flutter.plugins.localauth;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class LocalAuthPlugin {
    /** The minified body of the plugin's authentication callback: resumes the waiting continuation with the result. */
    public static Object a(LocalAuthPlugin plugin, Continuation<? super AuthResult> continuation, AuthResult result) {
        continuation.resumeWith(result);
        return Unit.INSTANCE;
    }
}
