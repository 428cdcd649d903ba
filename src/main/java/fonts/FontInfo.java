package fonts;

import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

/**
 * One fetched font (androidx.core's FontInfo) with its result code and file uri as fields.
 */
public final class FontInfo {
    public final FontsContractCompat.FontInfo info;
    public final int resultCode;
    public final Uri uri;

    public FontInfo(FontsContractCompat.FontInfo info) {
        this.info = info;
        this.resultCode = info.getResultCode();
        this.uri = info.getUri();
    }
}
