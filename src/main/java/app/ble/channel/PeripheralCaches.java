/*
 * Holds three process-wide maps of devices, services and characteristics by id, and turns a list
 * of scan modes into a bit mask.
 */
package app.ble.channel;

import kotlin.NoWhenBranchMatchedException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class PeripheralCaches {
    public static final HashMap devicesById;
    public static final HashMap servicesById;
    public static final HashMap characteristicsById;

    static {
        devicesById = new HashMap();
        servicesById = new HashMap();
        characteristicsById = new HashMap();
    }

    public static final void clearCaches() {
        HashMap devicesById = PeripheralCaches.devicesById;
        // Each map is cleared while holding its own monitor, one after another, so the three
        // clears are not one atomic step and a reader can see one map emptied before the next.
        synchronized(devicesById) {
            PeripheralCaches.devicesById.clear();
        }

        HashMap servicesById = PeripheralCaches.servicesById;
        synchronized(servicesById) {
            PeripheralCaches.servicesById.clear();
        }

        HashMap characteristicsById = PeripheralCaches.characteristicsById;
        synchronized(characteristicsById) {
            PeripheralCaches.characteristicsById.clear();
        }
    }

    // Combines the given modes into one flag mask
    public static final int toScanFlags(List modes) {
        int flags = 0;

        int word;
        for(Iterator iterator = modes.iterator(); iterator.hasNext(); flags |= word) {
            ScanMode mode = (ScanMode)iterator.next();
            int word2;
            // Mode ordinals 0, 1, 2 and 3 map to bits 1, 16, 2 and 32. For example, modes with
            // ordinals 0 and 3 give 1|32 = 33, a repeated mode adds nothing, and an empty list
            // gives 0.
            switch(mode.ordinal()) {
                case 0:
                    word2 = 1;
                    break;
                case 1:
                    word2 = 16;
                    break;
                case 2:
                    word2 = 2;
                    break;
                case 3:
                    word2 = 32;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            word = word2;
        }

        return flags;
    }
}
