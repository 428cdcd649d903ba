/*
 * Holds one shared compiled pattern that checks a whole string is a token.
 */
package app.discovery;

import kotlin.text.Regex;

/** Unpadded base64url, exactly 24 characters. */
public abstract class Base64UrlPatterns {
    public static final Regex tokenPattern = new Regex("^[A-Za-z0-9_-]{24}$");
}
