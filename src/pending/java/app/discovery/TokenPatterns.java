/*
 * Holds the shared 24-character id pattern used for token checks.
 */
package app.discovery;

public abstract class TokenPatterns {
    public static final y5.d_2 idPattern =
            new y5.d_2("^[A-Za-z0-9_-]{24}$");
}
