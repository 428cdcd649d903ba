/*
 * Rereads a StateStore with a lock flag supplied at each call. The live tracker version is used
 * only when locked; unlocked results carry the version captured at construction.
 */
package app.sync

/**
 * Reads from [store]; when [kind] is 0 the state is read (with the lock if requested),
 * otherwise the data is read and wrapped with its hash code and version.
 * Without the lock, [preLockVersion] is used as the version.
 */
class RetryCheck(
    private val store: StateStore,
    private val preLockVersion: Int,
    private val kind: Int,
) : suspend (Boolean) -> Any? {

    override suspend fun invoke(locked: Boolean): Any? = when (kind) {
        0 -> {
            val state: StoreState = try {
                store.readState(locked)
            } catch (e: Throwable) {
                ReadErrorState(e, if (locked) store.versionTracker.currentVersion() else preLockVersion)
            }
            Pair(state, locked)
        }

        else -> {
            val data = store.readData()
            val version = if (locked) store.versionTracker.currentVersion() else preLockVersion
            // Null data is stored with hash 0, so the hash alone cannot tell null apart from data
            // whose hashCode is 0.
            DataState(data?.hashCode() ?: 0, version, data)
        }
    }
}
