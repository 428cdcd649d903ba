/*
 * Test setup, not a test: Robolectric's ShadowLinux answers lstat with mode 0777 and uid 0 for every
 * path, makes directories and files without the mode asked for, can't open a directory and leaves
 * remove a no-op, so the revocation store's checks fail ("Check failed.") and its journal never
 * becomes ready. This shadow reads a file's true type, mode and size from the host file system (a
 * file the test JVM's user owns counts as owned by the app's uid and gid, as on a device), makes
 * directories and new files with their mode, states an open file descriptor as its file (Robolectric's fstat
 * states no file), opens a directory for reading (to sync it;
 * Robolectric's sync and close are no-ops) and removes files, so that the store's own checks run
 * on true values.
 */
package app.discovery;

import android.os.Process;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;
import com.sun.security.auth.module.UnixSystem;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class RealStatShadow extends ShadowLinux {
    private static final UnixSystem USER = new UnixSystem();

    @Implementation
    @Override
    protected StructStat lstat(String path) throws ErrnoException {
        try {
            Map<String, Object> a = Files.readAttributes(Paths.get(path), "unix:mode,uid,gid,size", LinkOption.NOFOLLOW_LINKS);
            int uid = (Integer) a.get("uid") == USER.getUid() ? Process.myUid() : (Integer) a.get("uid");
            int gid = (Integer) a.get("gid") == USER.getGid() ? Os.getgid() : (Integer) a.get("gid");
            return new StructStat(0, 0, (Integer) a.get("mode"), 1, uid, gid, 0, (Long) a.get("size"), 0, 0, 0, 4096, 0);
        } catch (NoSuchFileException e) {
            throw new ErrnoException("lstat", OsConstants.ENOENT);
        } catch (IOException e) {
            throw new ErrnoException("lstat", OsConstants.EIO);
        }
    }

    /** The file that an open descriptor reads, as the host names it (/proc/self/fd), stated as lstat states it. */
    @Implementation
    @Override
    protected StructStat fstat(java.io.FileDescriptor fd) throws ErrnoException {
        try {
            Field number = java.io.FileDescriptor.class.getDeclaredField("fd");
            number.setAccessible(true);
            return lstat(Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number.getInt(fd))).toString());
        } catch (ReflectiveOperationException | IOException e) {
            throw new ErrnoException("fstat", OsConstants.EBADF);
        }
    }

    @Implementation
    @Override
    protected java.io.FileDescriptor open(String path, int flags, int mode) throws ErrnoException {
        if (Files.isDirectory(Paths.get(path), LinkOption.NOFOLLOW_LINKS) && (flags & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY) {
            return new java.io.FileDescriptor();
        }
        boolean created = (flags & OsConstants.O_CREAT) != 0 && !Files.exists(Paths.get(path), LinkOption.NOFOLLOW_LINKS);
        java.io.FileDescriptor fd = super.open(path, flags, mode);
        if (created) {
            try {
                Files.setAttribute(Paths.get(path), "unix:mode", mode);
            } catch (IOException e) {
                throw new ErrnoException("open", OsConstants.EIO);
            }
        }
        return fd;
    }

    @Implementation
    protected void remove(String path) throws ErrnoException {
        try {
            Files.delete(Paths.get(path));
        } catch (NoSuchFileException e) {
            throw new ErrnoException("remove", OsConstants.ENOENT);
        } catch (IOException e) {
            throw new ErrnoException("remove", OsConstants.EIO);
        }
    }

    @Implementation
    @Override
    public void mkdir(String path, int mode) throws ErrnoException {
        try {
            Path dir = Files.createDirectory(Paths.get(path));
            Files.setAttribute(dir, "unix:mode", mode);
        } catch (IOException e) {
            throw new ErrnoException("mkdir", OsConstants.EEXIST);
        }
    }
}
