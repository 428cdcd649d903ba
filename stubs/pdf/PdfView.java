/*
 * Stand-in for the PDF view plugin's document view (the plugin is not served, and nothing in the
 * app registers it), with the calls DispatchTask (app.playback.dispatch) kinds 11 and 12 make. It
 * renders nothing: it counts loads and draws and forgets its pages on recycle.
 */
package pdf;

public final class PdfView {
    public boolean recycled;
    public int loadCount;
    public int drawCount;

    public void recycle() {
        this.recycled = true;
    }

    public void reload() {
        this.recycled = false;
        this.loadCount++;
    }

    public void invalidate() {
        this.drawCount++;
    }
}
