/*
 * Stand-in for the PDF view plugin's platform view (the plugin is not served, and nothing in the
 * app registers it), with the fields DispatchTask (app.playback.dispatch) kind 12 reads.
 */
package pdfplugin;

import pdf.PdfView;

public final class FlutterPdfView {
    /** Set once the platform view is disposed. */
    public boolean disposed;
    /** The document view; null until one is attached. */
    public PdfView pdfView;
}
