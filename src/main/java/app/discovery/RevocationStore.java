package app.discovery;

import android.content.Context;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;
import android.system.StructStat;

import java.io.File;
import java.io.FileDescriptor;
import java.util.List;

import app.storage.PendingBatch;
import java.util.ArrayList;
import kotlin.collections.EmptyList;

/**
 * Markers live under noBackupDir/finding_revocations_v1/storeName. Every directory on that path is
 * checked for owner and mode before use.
 */
public final class RevocationStore {
  public final String storeName;
  public final File noBackupDir;
  public final File revocationsDir;
  public final File storeDir;

  public RevocationStore(Context context, String storeName) {
    this.storeName = storeName;
    File nonBackupDir = context.getApplicationContext().getNoBackupFilesDir();
    noBackupDir = nonBackupDir.getAbsoluteFile();
    File revDir = new File(noBackupDir, "finding_revocations_v1");
    revocationsDir = revDir;
    storeDir = new File(revDir, storeName);
  }

  /**
   * On API 27 and later the constant is read from OsConstants. Either way, opened descriptors
   * close across exec.
   */
  public static int openFlags() {
    if (Build.VERSION.SDK_INT >= 27) {
      return OsConstants.O_CLOEXEC;
    }
    // Linux value of O_CLOEXEC
    return 524288;
  }

  /**
   * 448 is 0700, meaning full owner access. 6 is 0006, read/write for others. 63 is 0077, any
   * group or other bit. For example, mode 0750 fails a non-root check because 0750 & 0077 = 0050.
   */
  public static void checkDirectory(File dir, boolean isGroupPerm) throws ErrnoException {
    StructStat structStat = lstatOrNull(dir);
    if (structStat == null) {
      throw new IllegalStateException("Finding directory unavailable");
    }
    int mode = structStat.st_mode;
    int uid = structStat.st_uid;
    int gid = structStat.st_gid;
    // Must be an app-owned directory with full owner access; the root may share the app's
    // group but grant others no read/write, the other directories grant group and others nothing
    boolean ok = OsConstants.S_ISDIR(mode)
        && uid == android.os.Process.myUid()
        && (mode & 448) == 448
        && (isGroupPerm ? (gid == Os.getgid() && (mode & 6) == 0) : (mode & 63) == 0);
    if (!ok) {
      throw new IllegalStateException("Check failed.");
    }
  }

  /**
   * lstat does not follow symlinks, so a symlink never passes the directory or regular-file
   * checks. Only ENOENT maps to null; other errors propagate.
   */
  public static StructStat lstatOrNull(File file) throws ErrnoException {
    try {
      return Os.lstat(file.getPath());
    } catch (ErrnoException e) {
      if (e.errno == OsConstants.ENOENT) {
        return null;
      }
      throw e;
    }
  }

  /**
   * The descriptor is closed whether or not the callback throws. If both throw, the callback's
   * error propagates and the close error is handed to ExceptionsKt.addSuppressed.
   */
  public static void withDescriptor(FileDescriptor fd, kotlin.jvm.functions.Function1 callback) throws ErrnoException {
    Throwable t1 = null;
    try {
      callback.invoke(fd);
    } catch (Throwable t) {
      t1 = t;
      throw t;
    } finally {
      if (t1 == null) {
        Os.close(fd);
      } else {
        try {
          Os.close(fd);
        } catch (Throwable t2) {
          kotlin.ExceptionsKt.addSuppressed(t1, t2);
        }
      }
    }
  }

  /**
   * A missing root throws instead of returning false. Subdirectories are checked parent first
   * because the store directory sits inside the revocations directory. New ones are made with mode
   * 0700. Returns false, creating nothing, when one is missing and createIfMissing is false.
   */
  public final boolean ensureLayout(boolean createIfMissing) throws ErrnoException {
    File root = noBackupDir;
    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "root");
    checkDirectory(root, true);
    File[] dirs = new File[]{revocationsDir, storeDir};
    List<File> list = kotlin.collections.CollectionsKt.listOf(dirs);
    for (File d : list) {
      if (lstatOrNull(d) == null) {
        if (!createIfMissing) {
          return false;
        }
        Os.mkdir(d.getPath(), 448);
      }
      checkDirectory(d, false);
    }
    return true;
  }

  public final boolean isValidMarker(String name) throws ErrnoException {
    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(name, "name");
    if (!ensureLayout(false)) {
      return false;
    }
    // fileFor validates the name first and may throw before any lstat.
    StructStat stat = lstatOrNull(fileFor(name));
    // Markers are empty regular files owned by the app with no group or other access
    return stat != null
        && OsConstants.S_ISREG(stat.st_mode)
        && stat.st_uid == android.os.Process.myUid()
        && stat.st_size == 0L
        && (stat.st_mode & 63) == 0;
  }

  public final File fileFor(String name) {
    kotlin.text.Regex pattern = FindingTokenCodec.PATTERN;
    FindingTokenCodec.parse(storeName, name);
    return new File(storeDir, name);
  }

  /**
   * The keys of the markers in the store, in listing order. An absent layout holds none; an
   * unreadable listing, more than 1000 entries or any entry that is not a valid marker fails.
   */
  public final List readAll() throws ErrnoException {
    if (!ensureLayout(false)) {
      return EmptyList.INSTANCE;
    }
    String[] names = storeDir.list();
    if (names == null) {
      throw new IllegalStateException("Finding journal unreadable");
    }
    if (names.length > 1000) {
      throw new IllegalStateException("Check failed.");
    }
    List keys = new ArrayList();
    for (String name : names) {
      if (!isValidMarker(name)) {
        throw new IllegalStateException("Check failed.");
      }
      keys.add(FindingTokenCodec.parse(storeName, name));
    }
    return keys;
  }

  /**
   * Makes one journal write durable: an empty private marker for each entry, no marker for each
   * removed key, then every marker and directory synced by compact.
   */
  public final void persist(PendingBatch batch) throws ErrnoException {
    ensureLayout(true);
    for (Object entry : batch.entries) {
      File file = fileFor(FindingTokenCodec.format((RevocationKey) entry));
      if (lstatOrNull(file) == null) {
        // O_EXCL with O_NOFOLLOW never follows or reuses a name that appeared meanwhile; 384 is 0600.
        int flags = OsConstants.O_WRONLY | OsConstants.O_CREAT | OsConstants.O_EXCL | OsConstants.O_NOFOLLOW | openFlags();
        Os.close(Os.open(file.getPath(), flags, 384));
      }
    }
    for (Object removed : batch.removed) {
      File file = fileFor(FindingTokenCodec.format((RevocationKey) removed));
      if (lstatOrNull(file) != null) {
        Os.remove(file.getPath());
      }
    }
    compact();
  }

  /**
   * Does nothing when the layout is absent. Fails on an unreadable listing, more than 1000
   * entries, or any entry that is not a valid marker. Entries before the failing one have already
   * been processed.
   */
  public final void compact() throws ErrnoException {
    if (!ensureLayout(false)) {
      return;
    }
    List names;
    if (!ensureLayout(false)) {
      names = EmptyList.INSTANCE;
    } else {
      String[] result = storeDir.list();
      if (result == null) {
        throw new IllegalStateException("Finding journal unreadable");
      }
      names = kotlin.collections.ArraysKt.toList(result);
    }
    if (names.size() > 1000) {
      throw new IllegalStateException("Check failed.");
    }
    for (String name : (List<String>) names) {
      if (!isValidMarker(name)) {
        throw new IllegalStateException("Check failed.");
      }
      int flags = OsConstants.O_RDWR | OsConstants.O_NOFOLLOW | RevocationStore.openFlags();
      // Mode 0 has no effect because O_CREAT is not passed. O_NOFOLLOW refuses a symlinked marker.
      java.io.FileDescriptor fd = Os.open(fileFor(name).getPath(), flags, 0);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fd, "open(...)");
      withDescriptor(fd, new HexFormatter(8));
    }
    // Directories are opened innermost first: store, then revocations, then root.
    File[] dirs = new File[]{storeDir, revocationsDir, noBackupDir};
    List<File> list = kotlin.collections.CollectionsKt.listOf(dirs);
    for (File d : list) {
      int flags = OsConstants.O_RDONLY | OsConstants.O_NOFOLLOW | RevocationStore.openFlags();
      java.io.FileDescriptor fd = Os.open(d.getPath(), flags, 0);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(fd, "open(...)");
      withDescriptor(fd, new HexFormatter(8));
    }
  }
}
