/*
 * TOKEN_PATTERN's text allows exactly 24 URL-safe Base64 characters, the length of insertAction's
 * tokens; acceptAction picks among the kind sets by scope and the context's sos flag.
 */
package app.discovery;

import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.collections.SetsKt;
import kotlin.text.Regex;

// Token format and the action kinds each notification scope accepts.
public abstract class NotificationActionRules {
    public static final Regex TOKEN_PATTERN =
            new Regex("^[A-Za-z0-9_-]{24}$");
    public static final Set SIMPLE_KINDS =
            ArraysKt.toSet(new String[]{
                    "reply",
                    "read"
            });
    public static final LinkedHashSet ACTIONABLE_KINDS =
            (LinkedHashSet) SetsKt.plus(SIMPLE_KINDS,
                    ArraysKt.toSet(new String[]{"coming", "where"}));
    public static final Set CONFIRM_KINDS =
            ArraysKt.toSet(new String[]{"confirm", "extend"});
}
