package app.discovery

import android.net.Uri
import android.util.Pair
import wrappers.Holder
import java.io.Serializable
import java.util.Collections
import java.util.Objects

/**
 * The playlist chunk source that shared PlaylistRangingSession's class and loosely typed fields
 * (that class keeps the UWB ranging role). Nothing constructs it, and it needs the HLS module of
 * Media3, which no registry serves: it waits in src/pending.
 */
class PlaylistChunkSource {
    @JvmField var started = false
    @JvmField var released = false
    @JvmField var rangingTask: Any? = null
    @JvmField val source: Any?
    @JvmField val executor: Any?
    @JvmField val dataSource: Any?
    @JvmField val availability: Any?
    @JvmField val playlistUrls: Any?
    @JvmField val formats: Any?
    @JvmField val playlistTracker: Any?
    @JvmField val trackGroup: Any?
    @JvmField val pending: Any?
    @JvmField val keyCache: Any?
    @JvmField val playerId: Any?
    @JvmField var lock: Any? = null
    @JvmField var timestamp = 0L
    @JvmField var encryptionIv: Serializable? = null
    @JvmField var done: Any? = null
    @JvmField var trackSelection: Any? = null

    /**
     * Playlist-chunk role. The loosely typed fields hold the tracker, URLs, formats, track group
     * and track selection here.
     */
    constructor(
        extractorFactory: n0.c_2?,
        tracker: o0.c_2?,
        playlistUrls: Array<Uri>,
        playlistFormats: Array<androidx.media3.common.Format>,
        dataSourceFactory: Holder,
        transferListener: androidx.media3.datasource.TransferListener?,
        timestampAdjusters: Holder?,
        muxedCaptionFormats: List<*>?,
        playerId: androidx.media3.exoplayer.analytics.PlayerId?
    ) {
        source = extractorFactory
        playlistTracker = tracker
        this.playlistUrls = playlistUrls
        formats = playlistFormats
        availability = timestampAdjusters
        pending = muxedCaptionFormats
        this.playerId = playerId
        keyCache = Holder(25)
        encryptionIv = androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY
        timestamp = -9223372036854775807L
        // executor and dataSource come from two separate createDataSource() calls, and only the first gets the
        // transfer listener.
        executor = (dataSourceFactory.value as androidx.media3.datasource.DataSource.Factory).createDataSource()
        if (transferListener != null) {
            (executor as androidx.media3.datasource.DataSource).addTransferListener(transferListener)
        }
        dataSource = (dataSourceFactory.value as androidx.media3.datasource.DataSource.Factory).createDataSource()
        trackGroup = androidx.media3.common.TrackGroup("", *playlistFormats)
        // Only variants that are not trick-play tracks take part in the initial selection.
        val indices = ArrayList<Int>()
        for (index in playlistUrls.indices) {
            if ((playlistFormats[index].roleFlags and 0x4000) == 0) {
                indices.add(index)
            }
        }
        val group = trackGroup as androidx.media3.common.TrackGroup
        val trackIndices = indices.toIntArray()
        val selection = n0.g_2(group, trackIndices)
        val first = trackIndices[0]
        selection.g = selection.i(group.getFormat(first))
        trackSelection = selection
    }

    /**
     * One entry per selected track. Tracks whose playlist the tracker cannot supply get the
     * MediaChunkIterator.EMPTY placeholder.
     */
    fun buildSegmentLists(
        previous: n0.i_2?,
        loadPositionUs: Long
    ): Array<androidx.media3.exoplayer.source.chunk.MediaChunkIterator?> {
        val tracker = playlistTracker as o0.c_2
        val previousIndex = if (previous == null) -1 else (trackGroup as androidx.media3.common.TrackGroup).indexOf(previous.n)
        val length = (trackSelection as androidx.media3.exoplayer.trackselection.ExoTrackSelection).length()
        val result = arrayOfNulls<androidx.media3.exoplayer.source.chunk.MediaChunkIterator>(length)
        for (index in 0 until length) {
            val urlIndex = (trackSelection as androidx.media3.exoplayer.trackselection.ExoTrackSelection).getIndexInTrackGroup(index)
            val uri = (playlistUrls as Array<Uri>)[urlIndex]
            if (!tracker.c(uri)) {
                result[index] = androidx.media3.exoplayer.source.chunk.MediaChunkIterator.EMPTY
            } else {
                val mediaPlaylist = tracker.a(false, uri)!!
                val startOfPlaylist = mediaPlaylist.h - tracker.x
                val seekPosition = resolveSeekPosition(
                    previous,
                    urlIndex != previousIndex,
                    mediaPlaylist,
                    startOfPlaylist,
                    loadPositionUs
                )
                val sequence: Long = seekPosition.first
                var partIndex: Int = seekPosition.second
                val mediaSequence = mediaPlaylist.k
                val trailingParts = mediaPlaylist.s
                val segments = mediaPlaylist.r
                // Relative to the playlist's first sequence. For example, sequence 103 with
                // mediaSequence 100 gives index 3.
                var segmentIndex = (sequence - mediaSequence).toInt()
                val list: List<*>
                // segmentIndex equal to segments.size is allowed. It points past the last full
                // segment into the trailing parts.
                if (segmentIndex >= 0 && segments.size >= segmentIndex) {
                    val collected = ArrayList<Any?>()
                    if (segmentIndex < segments.size) {
                        // partIndex 0 takes the whole segment, and a larger index takes only its
                        // remaining parts. Either way, that segment is then skipped in the bulk
                        // add.
                        if (partIndex != -1) {
                            val segment = segments[segmentIndex] as o0.i_2
                            if (partIndex == 0) {
                                collected.add(segment)
                            } else if (partIndex < segment.w.size) {
                                val parts = segment.w
                                collected.addAll(parts.subList(partIndex, parts.size))
                            }
                            segmentIndex++
                        }
                        collected.addAll(segments.subList(segmentIndex, segments.size))
                        // Any later trailing parts start from their first entry.
                        partIndex = 0
                    }
                    // Trailing parts are added only when n differs from this sentinel. A partIndex
                    // of -1 starts them from the beginning.
                    if (mediaPlaylist.n != -9223372036854775807L) {
                        if (partIndex == -1) {
                            partIndex = 0
                        }
                        if (partIndex < trailingParts.size) {
                            collected.addAll(trailingParts.subList(partIndex, trailingParts.size))
                        }
                    }
                    list = Collections.unmodifiableList(collected)
                } else {
                    list = com.google.common.collect.ImmutableList.of<Any?>()
                }
                result[index] = n0.f_2(startOfPlaylist, list)
            }
        }
        return result
    }

    /**
     * Chunks without a part index return 1. For part chunks the result is 0 when part.w is set, 1
     * when the resolved part URI equals the chunk's URI, and otherwise 2. A negative segment index
     * also returns 1.
     */
    fun getLoadState(chunk: n0.i_2): Int {
        val partIndex = chunk.y
        if (partIndex != -1) {
            val uri = (playlistUrls as Array<Uri>)[(trackGroup as androidx.media3.common.TrackGroup).indexOf(chunk.n)]
            val mediaPlaylist = (playlistTracker as o0.c_2).a(false, uri)!!
            val segments = mediaPlaylist.r
            val segmentIndex = (chunk.t - mediaPlaylist.k).toInt()
            if (segmentIndex >= 0) {
                // An index at or past the segment count refers to the trailing parts.
                val parts = if (segmentIndex < segments.size) {
                    (segments[segmentIndex] as o0.i_2).w
                } else {
                    mediaPlaylist.s
                }
                if (partIndex < parts.size) {
                    val part = parts[partIndex] as o0.g_2
                    if (part.w) {
                        return 0
                    }
                    if (Objects.equals(Uri.parse(androidx.media3.common.util.UriUtil.resolve(mediaPlaylist.a, part.k)), chunk.l.a)) {
                        return 1
                    }
                }
                return 2
            }
        }
        return 1
    }

    /**
     * Returns (media sequence, part index), where part index -1 means a whole segment.
     */
    fun resolveSeekPosition(
        previous: n0.i_2?,
        isDifferentRendition: Boolean,
        playlist: o0.l_2,
        startOfPlaylist: Long,
        loadPositionUs: Long
    ): Pair<Long, Int> {
        val tracker = playlistTracker as o0.c_2
        var targetPosition = loadPositionUs
        if (previous != null) {
            val sequence = previous.t
            val partIndex = previous.y
            // Same rendition: stay at the previous chunk. If previous.R is set, advance either to
            // the next sequence from previous.a() or to the next part of the same sequence.
            if (!isDifferentRendition) {
                if (previous.R) {
                    return Pair(
                        if (partIndex == -1) previous.a() else sequence,
                        if (partIndex != -1) partIndex + 1 else -1
                    )
                }
                return Pair(sequence, partIndex)
            }
        }
        val partTarget = playlist.u
        val mediaSequence = playlist.k
        val trailingParts = playlist.s
        val segments = playlist.r
        val playlistEnd = startOfPlaylist + partTarget
        // previous.q replaces the load position unless released is set.
        if (previous != null && !released) {
            targetPosition = previous.q
        }
        // At or past the end of a playlist without o set, this returns the sequence just past the
        // last segment. For example, mediaSequence 100 with 5 segments gives (105, -1).
        if (!playlist.o && targetPosition >= playlistEnd) {
            return Pair(mediaSequence + segments.size, -1)
        }
        val positionInPlaylist = targetPosition - startOfPlaylist
        val segmentIndex = androidx.media3.common.util.Util.binarySearchFloor(segments, positionInPlaylist, true, !(tracker.w && previous != null))
        var sequence = segmentIndex + mediaSequence
        // Parts are resolved only when tracker.w is set. Otherwise whole segments are used.
        if (!tracker.w) {
            return Pair(sequence, -1)
        }
        var partIndex = -1
        if (segmentIndex >= 0) {
            val parts = if (!segments.isEmpty()) {
                val segment = segments[segmentIndex] as o0.i_2
                // Inside the segment's span (o + m), its own parts are searched. Beyond it, the
                // trailing parts are.
                if (positionInPlaylist < segment.o + segment.m) segment.w else trailingParts
            } else {
                trailingParts
            }
            for (index in 0 until parts.size) {
                val part = parts[index] as o0.g_2
                // The loop stops at the first part covering the position. It is chosen only if
                // part.v is set, otherwise partIndex stays -1.
                if (positionInPlaylist < part.o + part.m) {
                    if (part.v) {
                        // Trailing parts follow the last segment, so they belong to the next
                        // sequence number. For example, segment index 4 at mediaSequence 100
                        // becomes 105.
                        sequence += if (parts === trailingParts && !segments.isEmpty()) 1L else 0L
                        partIndex = index
                    }
                    break
                }
            }
        }
        return Pair(sequence, partIndex)
    }

    /**
     * Returns null for a null key or an already cached key. Otherwise it returns a chunk that
     * loads the key.
     */
    fun createKeyChunk(keyUri: Uri?, formatIndex: Int, isInitSegment: Boolean): n0.e_2? {
        val cache = keyCache as Holder
        if (keyUri == null) {
            return null
        }
        val cached = (cache.value as n0.d_2).remove(keyUri) as ByteArray?
        if (cached != null) {
            // Re-insert to mark the key as recently used; no chunk is needed.
            (cache.value as n0.d_2).put(keyUri, cached)
            return null
        }
        val spec = androidx.media3.datasource.DataSpec.Builder().setUri(keyUri).setHttpMethod(1).setHttpBody(null).setHttpRequestHeaders(Collections.emptyMap<String, String>()).setPosition(0L).setLength(-1L).setKey(null).setFlags(1).build()
        val source = dataSource as androidx.media3.datasource.DataSource
        val format = (formats as Array<androidx.media3.common.Format>)[formatIndex]
        val selectionReason = (trackSelection as androidx.media3.exoplayer.trackselection.ExoTrackSelection).selectionReason
        val selectionData = (trackSelection as androidx.media3.exoplayer.trackselection.ExoTrackSelection).selectionData
        val scratch = encryptionIv as ByteArray?
        val chunk = n0.e_2(
            source,
            spec,
            3,
            format,
            selectionReason,
            selectionData,
            -9223372036854775807L,
            -9223372036854775807L
        )
        // Falls back to Util.EMPTY_BYTE_ARRAY when encryptionIv does not hold a byte array.
        chunk.t = scratch ?: androidx.media3.common.util.Util.EMPTY_BYTE_ARRAY
        return chunk
    }

    companion object {
        @JvmStatic
        fun nextSegmentHolder(playlist: o0.l_2, mediaSequence: Long, partIndex: Int): n0.h_2? {
            var part = partIndex
            val startSequence = playlist.k
            val trailingParts = playlist.s
            var segmentIndex = (mediaSequence - startSequence).toInt()
            val segments = playlist.r
            // Position just past the last segment: the trailing parts, with part -1 treated as 0.
            if (segmentIndex == segments.size) {
                if (part == -1) {
                    part = 0
                }
                if (part < trailingParts.size) {
                    return n0.h_2(trailingParts[part] as o0.j_2, mediaSequence, part)
                }
            } else {
                val segment = segments[segmentIndex] as o0.i_2
                if (part == -1) {
                    return n0.h_2(segment, mediaSequence, -1)
                }
                if (part < segment.w.size) {
                    return n0.h_2(segment.w[part] as o0.j_2, mediaSequence, part)
                }
                // Parts are exhausted, so this moves to the next segment. If there is none, it
                // moves to the first trailing part, also at mediaSequence + 1.
                segmentIndex++
                if (segmentIndex < segments.size) {
                    return n0.h_2(segments[segmentIndex] as o0.j_2, mediaSequence + 1L, -1)
                }
                if (!trailingParts.isEmpty()) {
                    return n0.h_2(trailingParts[0] as o0.j_2, mediaSequence + 1L, 0)
                }
            }
            return null
        }
    }
}
