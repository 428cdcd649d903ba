/*
 * Manages revocation markers kept as files under the app's no-backup directory, in
 * finding_revocations_v1 and then a per-namespace journal directory, with each file named after a
 * token. isRevoked and sweep first call ensureLayout without creating anything, so a missing
 * layout means nothing is revoked and sweep has no work. Every path is checked with lstat for
 * type, owner and permissions. sweep then flushes each marker and afterwards the directories to
 * storage.
 */
package app.discovery;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.FileDescriptor;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class FindingRevocations {
    public final File noBackupDir;
    public final File revocationDir;
    public final File journalDir;
    public final String namespace;

    public FindingRevocations(Context context, String namespace) {
        this.namespace = namespace;
        this.noBackupDir = context.getApplicationContext()
                .getNoBackupFilesDir().getAbsoluteFile();
        this.revocationDir = new File(noBackupDir, "finding_revocations_v1");
        this.journalDir = new File(revocationDir, namespace);
    }

    // A revocation is an empty regular file owned by this app and private to it.
    public boolean isRevoked(String token) throws ErrnoException {
        if (!ensureLayout(false)) return false;
        // lstat does not follow links, so a symbolic link with the token's name fails S_ISREG and
        // never counts as a revocation.
        StructStat stat = statOrNull(fileFor(token));
        return stat != null && OsConstants.S_ISREG(stat.st_mode)
                && stat.st_uid == android.os.Process.myUid()
                && stat.st_size == 0
                && (stat.st_mode & 0077) == 0;
    }

    public File fileFor(String token) {
        // The token goes through TokenCodec.parseToken with the namespace, and its result is
        // dropped, before the token becomes a file name.
        TokenCodec.parseToken(namespace, token);
        return new File(journalDir, token);
    }

    /**
     * Throws unless the journal holds at most 1000 entries and each is a valid marker. It then
     * fsyncs each marker and the three directories from innermost to outermost, so both the files
     * and their directory entries reach storage.
     */
    public void sweep() throws ErrnoException {
        if (!ensureLayout(false)) return;
        List<String> names;
        if (!ensureLayout(false)) {
            names = Collections.emptyList();
        } else {
            String[] listed = journalDir.list();
            // File.list gives null when the directory cannot be read, and that throws instead of
            // passing as an empty journal.
            if (listed == null) {
                throw new IllegalStateException("Finding journal unreadable");
            }
            names = Arrays.asList(listed);
        }
        if (names.size()
                > 1000) {
            throw new IllegalStateException("Check failed.");
        }
        for (String token : names) {
            if (!isRevoked(token)) {
                throw new IllegalStateException("Check failed.");
            }
            // O_NOFOLLOW makes the open fail if the name is a symbolic link; the mode 0 has no
            // effect because O_CREAT is not passed.
            FileDescriptor fd = Os.open(
                    fileFor(token).getPath(),
                    OsConstants.O_RDWR | OsConstants.O_NOFOLLOW
                            | openFlags(),
                    0
            );
            useDescriptor(fd, it -> {
                try {
                    Os.fsync((FileDescriptor) it);
                } catch (ErrnoException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            });
        }
        for (File directory : CollectionsKt.listOf(
                new File[]{
                        journalDir, revocationDir, noBackupDir})) {
            FileDescriptor fd = Os.open(
                    directory.getPath(),
                    OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW
                            | openFlags(),
                    0
            );
            useDescriptor(fd, it -> {
                try {
                    Os.fsync((FileDescriptor) it);
                } catch (ErrnoException e) {
                    throw new IllegalStateException(e);
                }
                return null;
            });
        }
    }

    /**
     * Returns false when a subdirectory is missing and create is false. The root must already
     * exist and pass its check, or this throws. revocationDir is handled before journalDir so that
     * journalDir's parent exists for mkdir.
     */
    public boolean ensureLayout(boolean create) throws ErrnoException {
        checkDirectory(noBackupDir, true);
        for (File directory : CollectionsKt.listOf(
                new File[]{revocationDir, journalDir})) {
            if (statOrNull(directory) == null) {
                if (!create) return false;
                // Mode 0700 is what the private check below requires; the umask can only remove
                // bits, so a directory left short of 0700 fails that check.
                Os.mkdir(directory.getPath(), 0700);
            }
            checkDirectory(directory, false);
        }
        return true;
    }

    public static int openFlags() {
        return Build.VERSION.SDK_INT >= 27
                ? OsConstants.O_CLOEXEC
                : 524288;
    }

    // The owner needs full access; the app's root directory may keep its
    // group, while the directories below it must be private to the owner.
    public static void checkDirectory(
            File directory,
            boolean fixedRoot
    ) throws ErrnoException {
        StructStat stat = statOrNull(directory);
        if (stat == null) {
            throw new IllegalStateException("Finding directory unavailable");
        }
        int gid = Os.getgid();
        // Example: a root of mode 0771 owned by this process's gid passes, since 0771 & 0006 is 0;
        // a subdirectory of mode 0750 fails, since 0750 & 0077 is 050.
        if (!(OsConstants.S_ISDIR(stat.st_mode)
                && stat.st_uid == android.os.Process.myUid()
                && (stat.st_mode & 0700) == 0700
                && ((fixedRoot
                        ? stat.st_gid == gid
                        && (stat.st_mode & 0006) == 0
                        : (stat.st_mode & 0077) == 0)))) {
            throw new IllegalStateException("Check failed.");
        }
    }

    public static StructStat statOrNull(File path)
            throws ErrnoException {
        try {
            return Os.lstat(path.getPath());
        } catch (ErrnoException e) {
            // Only a missing path maps to null; any other error propagates.
            if (e.errno == OsConstants.ENOENT) return null;
            throw e;
        }
    }

    /**
     * The descriptor is closed on both paths; when the operation and the close both fail, the
     * close error is attached to the first one as suppressed.
     */
    public static void useDescriptor(
            FileDescriptor fd,
            Function1 operation
    ) throws ErrnoException {
        try {
            operation.invoke(fd);
        } catch (Throwable e) {
            try {
                Os.close(fd);
            } catch (Throwable closeError) {
                e.addSuppressed(closeError);
            }
            throw e;
        }
        Os.close(fd);
    }
}
