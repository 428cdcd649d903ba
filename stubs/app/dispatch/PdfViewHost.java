/*
 * Stand-in for the PDF view plugin's platform view, which ActionTask kind 0 (setPage) drives. That
 * plugin is not served and nothing in the app registers it: the view keeps the page it is set to
 * and renders nothing.
 */
package app.dispatch;

public final class PdfViewHost {
    /** Set once the platform view is disposed. */
    public boolean closed;
    /** The document view; null until a document is loaded. */
    public PdfViewCore core;
}
