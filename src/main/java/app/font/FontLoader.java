/*
 * Finds a system-installed content provider that answers the emoji-font load intent and builds a
 * font-request emoji config aimed at it. That provider package's signatures become the request's
 * certificates. The result is null when no system provider answers or its package cannot be looked
 * up.
 */
package app.font;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;

import app.dispatch2.FontRequestHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the default emoji font config (app.dispatch2.DispatchRunnable kind 0), as emoji2's
 * DefaultEmojiCompatConfig.create does: the system-installed provider that answers the emoji font
 * intent, asked for the emoji font under its package's signatures. Null when no such provider is
 * installed.
 */
public final class FontLoader {
    private static final String LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT";
    private static final String EMOJI_FONT_QUERY = "emojicompat-emoji-font";

    private FontLoader() {
    }

    public static FontRequestHolder create(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ProviderInfo provider = null;
        // Providers whose application lacks the system flag are skipped even if listed first. Only
        // the first system provider found is used.
        for (ResolveInfo info : packageManager.queryIntentContentProviders(new Intent(LOAD_EMOJI_FONT), 0)) {
            ProviderInfo candidate = info.providerInfo;
            if (candidate != null && candidate.applicationInfo != null
                    && (candidate.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                provider = candidate;
                break;
            }
        }
        if (provider == null) {
            return null;
        }
        try {
            // Each signing signature of the provider's package becomes one byte array in the
            // certificate list.
            Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
            List<byte[]> certificates = new ArrayList<>();
            for (Signature signature : signatures) {
                certificates.add(signature.toByteArray());
            }
            // The certificate list is wrapped in a one-element list, so the request holds a single
            // set containing every signature of the package.
            return new FontRequestHolder(context, new FontRequest(provider.authority, provider.packageName, EMOJI_FONT_QUERY, Collections.singletonList(certificates)));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
