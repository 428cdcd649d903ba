/*
 * TOKEN_PATTERN's text allows exactly 24 URL-safe Base64 characters, the length of insertAction's
 * tokens; acceptAction picks among the kind sets by scope and the context's sos flag.
 */
package app.discovery;

import java.util.LinkedHashSet;
import java.util.Set;

// Token format and the action kinds each notification scope accepts.
public abstract class NotificationActionRules {
    public static final y5.d_2 TOKEN_PATTERN =
            new y5.d_2("^[A-Za-z0-9_-]{24}$");
    public static final Set SIMPLE_KINDS =
            b5.i_2.v0(new String[]{
                    "reply",
                    "read"
            });
    public static final LinkedHashSet ACTIONABLE_KINDS =
            b5.y_2.i0(SIMPLE_KINDS,
                    b5.i_2.v0(new String[]{"coming", "where"}));
    public static final Set CONFIRM_KINDS =
            b5.i_2.v0(new String[]{"confirm", "extend"});
}
