/*
 * Stand-in for the PDF view plugin's document view (see PdfViewHost): it keeps the current and the
 * saved page; drawing is a no-op.
 */
package app.dispatch;

public final class PdfViewCore {
    public int page;
    public int savedPage;
    public int drawCount;

    public void applyPage(int page) {
        this.page = page;
    }

    /** Keeps the current page as the one restored on the next load. */
    public void persist() {
        this.savedPage = this.page;
    }

    public void invalidate() {
        this.drawCount++;
    }
}
