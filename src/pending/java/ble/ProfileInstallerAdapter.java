/*
 * One class implements many unrelated callback interfaces, each with a small fixed behaviour. Its
 * methods marshal bundles to bytes, pair two channels, and log profile installer results and
 * diagnostics. It also provides a list-preference summary, creates sessions, and acts as a
 * subtitle parser factory that accepts no formats. The members share no state apart from the
 * static instance field.
 */
package ble;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public final class ProfileInstallerAdapter implements subtitles.ParserFactory, menu.Callback, components.ComponentAdapter, sessions.SessionFactory, markers.Marker, providers.Provider, channels.Creator, installer.Callbacks, mapping.Mapper {
    public static ProfileInstallerAdapter instance;

    public ProfileInstallerAdapter(Object ignored) {
    }

    /**
     * Converts every list item to a Bundle and stores the list under "c" and the value under "d".
     * The bundle is written into a pooled Parcel and its bytes are returned. The Parcel is
     * recycled only after marshall has produced the array.
     */
    public static byte[] marshallBundles(long value, lists.BundleList bundleList) {
        converters.Converter converter = new converters.Converter(12);
        ArrayList arrayList = new ArrayList(bundleList.size());
        int size = bundleList.size();
        int index = 0;
        while (index < size) {
            Object item = bundleList.get(index);
            index++;
            arrayList.add((Bundle) converter.apply(item));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("c", arrayList);
        bundle.putLong("d", value);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(bundle);
        byte[] marshalled = parcel.marshall();
        parcel.recycle();
        return marshalled;
    }

    @Override
    public void onCompleted(menu.Outcome outcome, boolean closeAll) {
    }

    @Override
    public channels.Pair buildPair(int trackId) throws datasource.SourceException {
        // The first holder is attached with 0; its resulting size decides the number for the
        // second holder.
        channels.Holder holder = new channels.Holder();
        channels.Holder holder2 = new channels.Holder();
        try {
            holder.channel.attach(bytes.ByteChecks.create(0));
            int size = holder.size();
            boolean even = size % 2 == 0;
            // The partner channel takes the neighbouring number of the pair.
            holder2.channel.attach(bytes.ByteChecks.create(even ? size + 1 : size - 1));
            if (even) {
                holder.partner = holder2;
                return holder;
            }
            holder2.partner = holder;
            return holder2;
        } catch (IOException exception) {
            // On failure both holders are closed before rethrowing, so neither stays open.
            closing.Closer.close(holder);
            closing.Closer.close(holder2);
            throw exception;
        }
    }

    @Override
    public void copyBuffer(ShortBuffer source, ShortBuffer target) {
        // Copies all remaining source elements and advances both positions; a target with too
        // little room throws BufferOverflowException.
        target.put(source);
    }

    @Override
    public channels.Creator createFactory() {
        return new channels.Impl();
    }

    @Override
    public int getSupportLevel(formats.TrackFormat format) {
        // Returns support level 1 for every format.
        return 1;
    }

    @Override
    public void logCompressedDiagnostic() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        if (TextUtils.isEmpty(listPreference.getEntry())) {
            return listPreference.getContext().getString(2131624017);
        }
        return listPreference.getEntry();
    }

    /**
     * Codes 1 to 8, 10 and 11 map to names; 9 and unknown codes log an empty message. Codes 6, 7
     * and 8 are logged as errors with data cast to Throwable, so data must then be a Throwable or
     * null.
     */
    @Override
    public void logResult(int code, Object data) {
        String str;
        switch (code) {
            case 1:
                str = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                str = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                str = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                str = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                str = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                str = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                str = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                str = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                str = "";
                break;
            case 10:
                str = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                str = "RESULT_DELETE_SKIP_FILE_SUCCESS";
                break;
        }
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", str, (Throwable) data);
        } else {
            Log.d("ProfileInstaller", str);
        }
    }

    @Override
    public boolean isSupported(menu.Outcome outcome) {
        // Reports no outcome as supported.
        return false;
    }

    @Override
    public playback.Session createSession(sessions.Key key, sessions.Options options) {
        return new sessions.SessionImpl(key, options);
    }

    @Override
    public boolean canParse(formats.TrackFormat format) {
        // canParse rejecting every format and createParser throwing together make this factory
        // support no subtitle format.
        return false;
    }

    @Override
    public int passThrough(int value) {
        return value;
    }

    @Override
    public subtitles.Parser createParser(formats.TrackFormat format) {
        throw new IllegalStateException("This SubtitleParser.Factory doesn't support any formats.");
    }

    @Override
    public playback.Session createEmptySession() {
        // An empty session uses the shared empty key and no options.
        return new sessions.SessionImpl(sessions.Key.EMPTY, null);
    }

    public ProfileInstallerAdapter() {
    }
}
