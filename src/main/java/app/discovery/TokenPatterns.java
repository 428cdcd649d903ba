/*
 * Holds the shared 24-character id pattern used for token checks.
 */
package app.discovery;

public abstract class TokenPatterns {
    public static final kotlin.text.Regex idPattern =
            new kotlin.text.Regex("^[A-Za-z0-9_-]{24}$");
}
