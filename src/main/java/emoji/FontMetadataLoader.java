package emoji;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import common.ChecksumReader;

import fontprovider.FontProviderHelper;

import fonts.FontInfo;

/**
 * Loads the emoji font of a font request for DispatchTask (app.playback.dispatch) kind 4, which
 * builds the emoji metadata from it and reports to the callback (emoji2's font-request loader;
 * emoji2 is not served, the font fetch is androidx.core's). Nothing in the tree constructs that
 * kind.
 */
public final class FontMetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public final FontProviderHelper providerHelper;
    /** Cleared by cleanUp; a load that finds it null is dropped. */
    public ChecksumReader callback;

    public FontMetadataLoader(Context context, FontRequest request, FontProviderHelper providerHelper, ChecksumReader callback) {
        this.context = context.getApplicationContext();
        this.request = request;
        this.providerHelper = providerHelper;
        this.callback = callback;
    }

    /** The first font of the request's family; fails when the provider answers no font. */
    public FontInfo fetchFont() throws Exception {
        FontsContractCompat.FontFamilyResult result = this.providerHelper.fetchFonts(this.context, this.request);
        if (result.getStatusCode() != 0) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContractCompat.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FontInfo(fonts[0]);
    }

    public void cleanUp() {
        synchronized (this.lock) {
            this.callback = null;
        }
    }
}
