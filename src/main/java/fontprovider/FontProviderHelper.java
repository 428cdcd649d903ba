package fontprovider;

import android.content.Context;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/**
 * Fetches a font request's family through androidx.core's font provider contract.
 */
public class FontProviderHelper {
    public FontsContractCompat.FontFamilyResult fetchFonts(Context context, FontRequest request) throws Exception {
        return FontsContractCompat.fetchFonts(context, null, request);
    }
}
