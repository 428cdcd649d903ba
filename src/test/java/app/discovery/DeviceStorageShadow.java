/*
 * Test setup, not a test: Robolectric's StorageManager (ShadowStorageManager) has no volumes, so getUuidForPath throws
 * and the allocatable bytes come from a storage service that is not there; its StatFs reads 0 for every path. This
 * shadow keeps ShadowStorageManager and answers as a device with 64 GB of internal storage, 16 GB of it free: the
 * app's files are on the default volume, the free bytes may be allocated and more may not; register() gives StatFs
 * the same figures for the app's files directory.
 */
package app.discovery;

import android.content.Context;
import android.os.storage.StorageManager;
import java.io.File;
import java.io.IOException;
import java.util.UUID;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowStorageManager;

@Implements(StorageManager.class)
public class DeviceStorageShadow extends ShadowStorageManager {
    /** The device's storage in StatFs's 4096-byte blocks: 64 GB in all, 16 GB free. */
    public static final int BLOCKS = 15_625_000;
    public static final int FREE_BLOCKS = 3_906_250;

    /** Gives StatFs the device's figures for the app's files directory. */
    public static void register(Context context) {
        ShadowStatFs.registerStats(context.getFilesDir(), BLOCKS, FREE_BLOCKS, FREE_BLOCKS);
    }

    @Implementation
    protected UUID getUuidForPath(File path) {
        return StorageManager.UUID_DEFAULT;
    }

    @Implementation
    protected long getAllocatableBytes(UUID storageUuid) {
        return (long) FREE_BLOCKS * ShadowStatFs.BLOCK_SIZE;
    }

    @Implementation
    protected void allocateBytes(UUID storageUuid, long bytes) throws IOException {
        if (bytes > getAllocatableBytes(storageUuid)) {
            throw new IOException("Not enough space");
        }
    }
}
