/*
 * Reads one byte range of an installed application file for an InstallRequest and reports it on
 * the provider's main executor. The request must not be ended, must hold an identity and an open
 * handle, and must be ready. The range is checked against the identity's length, the file is
 * verified before and after the read, and the application's current description must still equal
 * the recorded identity. Success posts a RequestCallback with the bytes; every failure, including
 * the explicit checks, is caught, marks the request completed and posts a FailureTask with the
 * error.
 */
package app.discovery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;

/** Reads a byte range of the installed application and reports the result through the callback. */
public final class InstalledAppReader implements Function0 {
    public final InstalledAppProvider owner;
    public final InstallRequest request;
    public final long offset;
    public final int length;
    public final NsdCallback callback;

    public InstalledAppReader(InstalledAppProvider owner, InstallRequest request, long offset, int length, NsdCallback callback) {
        this.owner = owner;
        this.request = request;
        this.offset = offset;
        this.length = length;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        InstalledAppProvider installedAppProvider = this.owner;
        InstallRequest installRequest = this.request;
        NsdCallback nsdCallback = this.callback;
        Throwable failure = null;
        try {
            installedAppProvider.checkNotEnded(installRequest);
            InstalledPackageDescriptor apkIdentity = installRequest.info;
            if (apkIdentity != null) {
                ApkReader mediaSource = installRequest.handle;
                if (mediaSource != null) {
                    if (installRequest.ready) {
                        long size = apkIdentity.length;
                        long start = this.offset;
                        // Range check, e.g. with length 1000: offset 900 with count 100 passes,
                        // count 200 fails because 200 > 1000 - 900, and offset 1001 fails; writing
                        // the bound as count <= size - start avoids forming start + count.
                        if (start <= size) {
                            int count = this.length;
                            if (count <= size - start) {
                                installedAppProvider.verifyFile(installRequest, mediaSource);
                                byte[] buffer = new byte[count];
                                // A short read means fewer bytes were available than the identity
                                // promised, so it is reported as truncated instead of returning a
                                // partial buffer.
                                if (mediaSource.read(start, buffer) == count) {
                                    installedAppProvider.verifyFile(installRequest, mediaSource);
                                    if (Intrinsics.areEqual(PackageProbe.describeApk((PackageProbe) installedAppProvider.files.target), apkIdentity)) {
                                        // The request is checked again after the read and the
                                        // identity comparison, just before the success callback is
                                        // posted.
                                        installedAppProvider.checkNotEnded(installRequest);
                                        installedAppProvider.mainExecutor.execute(new ForegroundServiceStarter(installedAppProvider, installRequest, nsdCallback, buffer, 2));
                                        return Unit.INSTANCE;
                                    }
                                    throw new IOException("Installed application changed");
                                }
                                throw new IOException("Installed application truncated");
                            }
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    throw new IllegalStateException("Check failed.");
                }
            }
            throw new IOException("Installed application unavailable");
        } catch (Throwable error) {
            failure = error;
        }
        // Only the failure path sets completed; the success path leaves the request open for
        // further reads.
        installRequest.completed.set(true);
        installedAppProvider.mainExecutor.execute(new ExceptionDispatch(nsdCallback, failure, 1));
        return Unit.INSTANCE;
    }
}
