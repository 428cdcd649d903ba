@file:Suppress("UNCHECKED_CAST")

package app.plugin.core

import aead.AesIvParameters
import aead.AesNonceParameters
import aead.CtrHmacKey
import aead.CtrHmacParameters
import aead.Variant
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.SparseArray
import android.view.Surface
import async.CompletionAdapter
import async.CompletionSignal
import async.DispatcherUtil
import async.JobHandle
import async.JobKey
import async.JobState
import async.Scope
import audio.AudioCapabilitiesInfo
import audio.AudioDefaults
import audio.RoutingListener
import bits.BitReader
import bytes.ByteSequence
import bytes.DataHolder
import channels.ChannelFactory
import cipher.StorageCipher
import claims.Claim
import claims.ClaimMode
import claims.ClaimRegistry
import claims.ClaimRole
import claims.ClaimSettings
import claims.Condition
import clock.Clock
import codecs.CodecBuffers
import com.google.android.gms.common.api.internal.ListenerHolder
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionOptions
import com.google.android.gms.nearby.uwb.RangingParameters
import com.google.android.gms.nearby.uwb.UwbAddress
import com.google.android.gms.nearby.uwb.UwbRangeDataNtfConfig
import compare.EntryComparator
import completion.CompletionSource
import containers.CompactList
import containers.CompactMap
import cues.SubtitleCue
import dispatch.ExecutorWrapper
import emoji.EmojiMetadata
import emoji.EmojiNode
import endpoints.ServerEntry
import executors.MainThreadExecutor
import fontmeta.MetadataList
import formats.FormatUtil
import handlers.MessageHandler
import install.InstallLogger
import io.flutter.embedding.engine.FlutterJNI
import keycleanup.KeyCleaner
import lists.ArrayFrozenList
import lists.FrozenList
import lists.IterableUtil
import loader.SystemLoader
import logging.TrackLogger
import media.ByteReader
import media.CommonUtil
import media.MediaLog
import media.ResultConsumer
import nearby.AddressParams
import nearby.AdvertisingRequest
import nearby.AdvertisingResultListener
import nearby.ChannelParams
import nearby.ConnectionRequest
import nearby.ConnectionResultListener
import nearby.ConnectionsApi
import nearby.ConnectionsClient
import nearby.ConnectionsService
import nearby.DeviceParams
import nearby.LifecycleListener
import nearby.NtfConfigParams
import nearby.ParcelUtil
import nearby.RangingCallback
import nearby.RangingParams
import nearby.RoutingTarget
import nearby.ServiceProxy
import nearby.StartRangingRequest
import nearby.TaskResultListener
import nearby.UwbClient
import nearby.UwbResultListener
import nearby.UwbService
import nearby.UwbSession
import options.OptionsBase
import ordering.PartComparator
import pages.PagePart
import periods.PeriodInfo
import pgs.PgsCueBuilder
import securestorage.ResultCallback
import securestorage.SecureStorage
import securestorage.StorageConfig
import com.google.crypto.tink.internal.KeyParser
import serialization.KeySerialization
import com.google.crypto.tink.internal.KeySerializer
import serialization.OutputPrefix
import com.google.crypto.tink.internal.ParametersParser
import serialization.ParametersSerialization
import com.google.crypto.tink.internal.ParametersSerializer
import serialization.ParserIndex
import serialization.SerializationRegistry
import serialization.SerializerIndex
import sources.MediaSource
import sources.SampleChunk
import store.CompletionCallback
import store.MigrationsBlock
import store.ScopeCompletionListener
import store.StoreCore
import store.StoreState
import strategies.TrackStrategy
import subtitles.ParseOptions
import subtitles.SubtitleDecoder
import subtitles.TimedCues
import support.LogHelper
import sync.SuspendMutex
import tracing.TraceLogger
import trackaccess.TrackAccess
import trackmap.SourceMap
import trackmap.TrackPair
import tracks.TrackKind
import tracks.TrackState
import vobsub.VobsubCueBuilder
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.Arrays
import java.util.Collections
import java.util.Locale
import java.util.Objects
import java.util.PriorityQueue
import java.util.Random
import java.util.concurrent.ExecutorService
import java.util.zip.Inflater
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import app.plugin.core.ComponentHolder.Companion.removeExpired
import claims.PendingTask
import tasks.TaskRunnable

/**
 * Left out of the build: the roles that the minifier merged into ComponentHolder from libraries and
 * from the other version of the app, and that nothing in the program constructs or calls. They were
 * moved here unchanged so that ComponentHolder keeps the roles its callers reach (the kind 10
 * media coordinator, the kind 11/12 task scheduler and the kind 30 navigation capture slots) and
 * the members that compile as they stand (EGL helpers, AES-GCM size setters, library file path).
 * They are copies of library code that the served libraries hold themselves (tink-android's
 * SerializationRegistry.Builder, AesCtrHmacAeadKey.Builder and the AES parameter builders; Media3's
 * PgsParser and VobsubParser), library internals with no public form (Play services Nearby remote
 * calls, DataStore initialisation, emoji2 metadata, a transcoder's track resolution, the
 * secure-storage plugin's cipher and migration callbacks, a PDF view's page cache) or the other
 * version's claim coordinator (kind 9, whose place LocalMediaPlugin's kind 10 coordinator takes).
 */
class ComponentHolderLibraryRoles : StorageCipher, ResultCallback, KeyCleaner, RemoteCall<Any, Any>, SubtitleDecoder {
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    @JvmField
    var tertiary: Any? = null

    @JvmField
    var quaternary: Any? = null

    fun isOwnedClaim(claim: Claim, ownerId: String?): Boolean {
        return quaternary === claim && !claim.released && claim.ownerId == ownerId
    }

    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: KeyParser<*>) {
        // Parsers are keyed by serialization type and object identifier. Two parsers for one
        // identifier must be equal.
        val index = ParserIndex(KeySerialization::class.java, parser.objectIdentifier)
        val parsers = secondary as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as KeyParser<*>
            // Equality is checked in both directions, so an asymmetric equals cannot let a
            // different parser through. Registering an equal one again is a no-op.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $index",
                )
            }
            return
        }
        parsers[index] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: KeySerializer<*, *>) {
        // Serializers are keyed by key class and serialization type.
        val index = SerializerIndex(serializer.keyClass, KeySerialization::class.java)
        val serializers = primary as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as KeySerializer<*, *>
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $index",
                )
            }
            return
        }
        serializers[index] = serializer
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(parser: ParametersParser<*>) {
        val index = ParserIndex(ParametersSerialization::class.java, parser.objectIdentifier)
        val parsers = quaternary as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as ParametersParser<*>
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal parser for already existing object of type: $index",
                )
            }
            return
        }
        parsers[index] = parser
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(serializer: ParametersSerializer<*, *>) {
        val index = SerializerIndex(serializer.parametersClass, ParametersSerialization::class.java)
        val serializers = tertiary as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as ParametersSerializer<*, *>
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException(
                    "Attempt to register non-equal serializer for already existing object of type: $index",
                )
            }
            return
        }
        serializers[index] = serializer
    }

    fun resolveTrack2(
        type: TrackKind,
        strategy: TrackStrategy,
        sources: List<*>?,
    ): kotlin.Pair<MediaFormat, TrackState> {
        (primary as TrackLogger).info(
            "resolveTrack($type), sources=${sources?.size}, strategy=${strategy::class.simpleName}",
        )
        val absent = TrackState.ABSENT
        if (sources == null) {
            return kotlin.Pair(MediaFormat(), absent)
        }

        val formats = ArrayList<MediaFormat>()
        for (source in sources as List<MediaSource>) {
            var format: MediaFormat? = source.trackFormat(type)
            // A track that is present but has an incomplete format is decoded until the codec
            // reports its output format. That format replaces the container's.
            if (format != null && !FormatUtil.isComplete(type, format)) {
                // The container format is incomplete: decode until the codec reports its output format.
                source.selectTrack(type)
                val codec: MediaCodec
                try {
                    // A track without a "mime" entry fails here with a NullPointerException.
                    codec = MediaCodec.createDecoderByType(format.getString("mime")!!)
                    codec.configure(format, null, null, 0)
                } catch (e: IOException) {
                    throw RuntimeException("Can't decode this track", e)
                }
                codec.start()
                val buffers = CodecBuffers(codec)
                val info = MediaCodec.BufferInfo()
                val chunk = SampleChunk()
                format = null
                while (format == null) {
                    format = FormatUtil.drainFormat(codec, buffers, info)
                    if (format == null) {
                        if (!source.canReadTrack(type)) {
                            throw RuntimeException("This should never happen!")
                        }
                        // A timeout of 0 does not block. When no input buffer is free, the loop
                        // just tries to drain output again.
                        val inputIndex = codec.dequeueInputBuffer(0L)
                        if (inputIndex >= 0) {
                            chunk.buffer = buffers.codec.getInputBuffer(inputIndex)
                            source.readTrack(chunk)
                            codec.queueInputBuffer(
                                inputIndex,
                                chunk.buffer.position(),
                                chunk.buffer.remaining(),
                                chunk.timeUs,
                                if (chunk.keyframe) 1 else 0,
                            )
                        }
                    }
                }
                codec.stop()
                codec.release()
                // The track is released and the source initialized again after the probe decode.
                source.releaseTrack()
                source.initialize()
                if (!FormatUtil.isComplete(type, format)) {
                    var message = "Could not get a complete format! hasMimeType:" + format.containsKey("mime")
                    if (type != TrackKind.VIDEO) {
                        if (type == TrackKind.AUDIO) {
                            message = message + " hasChannels:" + format.containsKey("channel-count")
                            message = message + " hasSampleRate:" + format.containsKey("sample-rate")
                        }
                    } else {
                        message = message + " hasWidth:" + format.containsKey("width")
                        message = message + " hasHeight:" + format.containsKey("height")
                        message = message + " hasFrameRate:" + format.containsKey("frame-rate")
                    }
                    throw RuntimeException(message)
                }
            }
            if (format != null) {
                formats.add(format)
            }
        }

        val size = formats.size
        if (size == 0) {
            return kotlin.Pair(MediaFormat(), absent)
        }
        // Either every source has this track or none does; a mix throws.
        if (size != sources.size) {
            throw IllegalStateException("Of all $type sources, some have a $type track, some don't.")
        }
        val outputFormat = MediaFormat()
        val status = strategy.createOutputFormat(formats, outputFormat)
        return kotlin.Pair(outputFormat, status)
    }

    suspend fun runOnce() {
        // This check skips locking once the work is done. The second check under the lock covers a
        // caller that finished while this one waited.
        if ((secondary as CompletionSignal).isDone()) {
            return
        }
        val mutex = primary as SuspendMutex
        mutex.lock()
        try {
            if ((secondary as CompletionSignal).isDone()) {
                return
            }
            // If doRun throws, the signal stays incomplete, so a later call retries. The mutex is
            // always unlocked.
            doRun()
            (secondary as CompletionSignal).complete(Unit)
        } finally {
            mutex.unlock(null)
        }
    }

    fun selectWeighted(entries: List<*>): ServerEntry? {
        val selections = tertiary as HashMap<Any?, Any?>
        val candidates = filterFresh(entries)
        // With no candidates this returns null; with one it returns that entry.
        if (candidates.size < 2) {
            return IterableUtil.firstOrDefault(candidates, null) as ServerEntry?
        }
        // The grouping below takes the run of equal priority at the front. This relies on the sort
        // putting the chosen priority first and keeping equal priorities together.
        Collections.sort(candidates, EntryComparator(12))
        // Key of the cache: location and weight of every entry sharing the top priority.
        val group = ArrayList<Any?>()
        var index = 0
        val topPriority = (candidates[0] as ServerEntry).priority
        var i = 0
        while (i < candidates.size) {
            val entry = candidates[i] as ServerEntry
            if (topPriority == entry.priority) {
                group.add(Pair(entry.location, entry.weight))
                i++
                continue
            }
            // A lone top-priority entry is returned without touching the cache.
            if (group.size == 1) {
                return candidates[0] as ServerEntry
            }
            break
        }
        // The cache is keyed by the location and weight of every top-priority entry. The same
        // group always gets the same pick until its membership or weights change.
        val cached = selections[group] as ServerEntry?
        if (cached == null) {
            val topEntries = candidates.subList(0, group.size)
            var totalWeight = 0
            for (j in 0 until topEntries.size) {
                totalWeight += (topEntries[j] as ServerEntry).weight
            }
            // Example: weights 1 and 3 give a total of 4. A pick of 0 selects the first entry, and
            // picks 1 to 3 select the second.
            val pick = (quaternary as Random).nextInt(totalWeight)
            var cumulativeWeight = 0
            var selected: ServerEntry? = null
            while (index < topEntries.size) {
                val candidate = topEntries[index] as ServerEntry
                cumulativeWeight += candidate.weight
                if (pick < cumulativeWeight) {
                    selected = candidate
                    break
                }
                index++
            }
            if (selected == null) {
                // If no cumulative weight exceeds the pick, the last top entry is used.
                selected = IterableUtil.last(topEntries) as ServerEntry
            }
            selections[group] = selected
            return selected
        }
        return cached
    }

    /**
     * Encrypts with AES-GCM under a fresh random 12-byte IV.
     *
     * @return the IV followed by the ciphertext
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
    )
    /**
     * A fresh random IV on every call matters because GCM must never reuse an IV under the same
     * key. The output is the 12 IV bytes, then the ciphertext with its 16-byte tag. For a 5-byte
     * input that is 12 + 5 + 16 = 33 bytes.
     */
    override fun encrypt(input: ByteArray): ByteArray {
        val iv = ByteArray(12)
        (tertiary as SecureRandom).nextBytes(iv)
        val params = GCMParameterSpec(128, iv)
        val cipher = secondary as Cipher
        // Mode 1 is Cipher.ENCRYPT_MODE. The one Cipher in secondary is re-initialized on every
        // encrypt and decrypt, so calls on one holder must not overlap.
        cipher.init(1, quaternary as SecretKeySpec?, params)
        val ciphertext = cipher.doFinal(input)

        val combined = ByteArray(ciphertext.size + 12)
        System.arraycopy(iv, 0, combined, 0, 12)
        System.arraycopy(ciphertext, 0, combined, 12, ciphertext.size)
        return combined
    }

    override fun accept(target: Any, result: Any) {
        when (kind) {
            13 -> {
                val client = target as ConnectionsClient
                val source = result as CompletionSource
                val resultListener = TaskResultListener(source)
                val endpointInfo = primary as ByteArray?
                val endpointId = secondary as String?
                val listenerHolder = tertiary as ListenerHolder<*>?
                val options = quaternary as ConnectionOptions?
                val lifecycleListener = LifecycleListener(listenerHolder)
                // The lifecycle listener is added to the client before the request is sent, so the
                // client already tracks it when callbacks arrive.
                client.listeners.add(lifecycleListener)
                val service = client.getService() as ConnectionsService
                val request = ConnectionRequest()
                request.resultListener = ConnectionResultListener(resultListener)
                request.endpointInfo = endpointInfo
                request.endpointId = endpointId
                request.lifecycleListener = lifecycleListener
                request.options = options
                service.requestConnection(request)
            }

            14 -> {
                val client = target as ConnectionsClient
                val source = result as CompletionSource
                val resultListener = TaskResultListener(source)
                val name = primary as String?
                val serviceId = secondary as String?
                val listenerHolder = tertiary as ListenerHolder<*>?
                val options = quaternary as AdvertisingOptions?
                val lifecycleListener = LifecycleListener(listenerHolder)
                client.listeners.add(lifecycleListener)
                val service: ServiceProxy = client.getService() as ConnectionsService
                val request = AdvertisingRequest()
                request.resultListener = AdvertisingResultListener(resultListener)
                request.name = name
                request.serviceId = serviceId
                request.options = options
                request.lifecycleListener = lifecycleListener
                val parcel = service.obtainParcel()
                ParcelUtil.writeParcelable(parcel, request)
                // Advertising requests go through a raw transact with code 2001. Connection
                // requests use requestConnection.
                service.transact(2001, parcel)
            }

            15 -> {
                val client = target as ConnectionsClient
                val source = result as CompletionSource
                val resultListener = TaskResultListener(source)
                val endpointInfo = primary as ByteArray?
                val serviceId = secondary as String?
                val listenerHolder = tertiary as ListenerHolder<*>?
                val options = quaternary as AdvertisingOptions?
                val lifecycleListener = LifecycleListener(listenerHolder)
                client.listeners.add(lifecycleListener)
                val service: ServiceProxy = client.getService() as ConnectionsService
                val request = AdvertisingRequest()
                request.resultListener = AdvertisingResultListener(resultListener)
                request.endpointInfo = endpointInfo
                request.serviceId = serviceId
                request.options = options
                request.lifecycleListener = lifecycleListener
                val parcel = service.obtainParcel()
                ParcelUtil.writeParcelable(parcel, request)
                service.transact(2001, parcel)
            }

            16 -> {
                val client = target as ConnectionsClient
                val source = result as CompletionSource
                val resultListener = TaskResultListener(source)
                val name = primary as String?
                val endpointId = secondary as String?
                val listenerHolder = tertiary as ListenerHolder<*>?
                val options = quaternary as ConnectionOptions?
                val lifecycleListener = LifecycleListener(listenerHolder)
                client.listeners.add(lifecycleListener)
                val service = client.getService() as ConnectionsService
                val request = ConnectionRequest()
                request.resultListener = ConnectionResultListener(resultListener)
                request.name = name
                request.endpointId = endpointId
                request.lifecycleListener = lifecycleListener
                request.options = options
                service.requestConnection(request)
            }

            else -> {
                val session = primary as UwbSession
                val localAddress = secondary as UwbAddress
                val parameters = tertiary as RangingParameters
                val callback = quaternary as RangingCallback?
                val client = target as UwbClient
                val source = result as CompletionSource
                val service: ServiceProxy = client.getService() as UwbService
                val request = StartRangingRequest()
                var channel = session.complexChannel
                val params = RangingParams()
                params.sessionId = parameters.getSessionId()
                params.configId = parameters.getUwbConfigId()
                params.updateRate = parameters.getRangingUpdateRate()
                val empty = parameters.getPeerDevices().isEmpty()
                var index = 0
                val peers: Array<DeviceParams?>
                if (empty) {
                    // With no peer devices an empty array is sent, never null.
                    peers = arrayOfNulls(0)
                } else {
                    peers = arrayOfNulls(parameters.getPeerDevices().size)
                    for (device in parameters.getPeerDevices()) {
                        val peer = DeviceParams()
                        val peerAddress = AddressParams()
                        peerAddress.bytes = device.getAddress().getAddress()
                        peer.address = peerAddress
                        peers[index] = peer
                        index++
                    }
                }
                params.peers = peers
                val localDevice = DeviceParams()
                val address = AddressParams()
                address.bytes = localAddress.getAddress()
                localDevice.address = address
                params.localDevice = localDevice
                params.slotDuration = parameters.getSlotDuration()
                params.aoaDisabled = parameters.isAoaDisabled()
                val sessionKeyInfo = parameters.getSessionKeyInfo()
                if (sessionKeyInfo != null) {
                    params.sessionKeyInfo = sessionKeyInfo
                }
                // A channel given in the ranging parameters overrides the session's own channel.
                val complexChannel = parameters.getComplexChannel()
                // A channel in the ranging parameters wins over the session's. With neither, no
                // channel is sent.
                if (complexChannel != null) {
                    channel = complexChannel
                }
                if (channel != null) {
                    val channelParams = ChannelParams()
                    channelParams.channel = channel.getChannel()
                    channelParams.preambleIndex = channel.getPreambleIndex()
                    params.complexChannel = channelParams
                }
                var ntfConfig = parameters.getUwbRangeDataNtfConfig()
                if (ntfConfig == null) {
                    // When no notification config is given, a default built one is sent.
                    ntfConfig = UwbRangeDataNtfConfig.Builder().build()
                }
                val ntfParams = NtfConfigParams()
                ntfParams.configType = ntfConfig.getRangeDataNtfConfigType()
                ntfParams.proximityNear = ntfConfig.getNtfProximityNear()
                ntfParams.proximityFar = ntfConfig.getNtfProximityFar()
                params.ntfConfig = ntfParams
                val subSessionKeyInfo = parameters.getSubSessionKeyInfo()
                if (subSessionKeyInfo != null) {
                    // The sub-session ID is sent only together with sub-session key info.
                    params.subSessionId = parameters.getSubSessionId()
                    params.subSessionKeyInfo = subSessionKeyInfo
                }
                request.params = params
                request.callback = callback
                request.resultListener = UwbResultListener(source)
                val parcel = service.obtainParcel()
                ParcelUtil.writeParcelable(parcel, request)
                service.transactChecked(1005, parcel)
            }
        }
    }

    override fun notifyEvent(value: Any?) {
        Log.i("FlutterSecureStorage", "Data migration completed successfully!")
        // Migration is marked complete before the caller's callback is notified.
        SecureStorage.completeMigration(primary as ParametersSerialization?)
        (secondary as ResultCallback).notifyEvent(null)
    }

    /**
     * Decrypts data laid out as a 12-byte IV followed by the AES-GCM ciphertext.
     */
    @Throws(
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
    )
    /**
     * The input must hold at least the 12 IV bytes, or the first copy throws. A wrong key, a wrong
     * IV or altered bytes fail the tag check in doFinal and throw, rather than returning data.
     */
    override fun decrypt(input: ByteArray): ByteArray {
        val iv = ByteArray(12)
        System.arraycopy(input, 0, iv, 0, 12)

        val ciphertextLength = input.size - 12
        val ciphertext = ByteArray(ciphertextLength)
        System.arraycopy(input, 12, ciphertext, 0, ciphertextLength)
        val params = GCMParameterSpec(128, iv)
        val cipher = secondary as Cipher
        // Mode 2 is Cipher.DECRYPT_MODE. The tag length of 128 bits must match what encrypt used.
        cipher.init(2, quaternary as SecretKeySpec?, params)
        return cipher.doFinal(ciphertext)
    }

    override fun onError(migrationError: Exception) {
        val callback = secondary as ResultCallback
        val record = primary as ParametersSerialization?
        Log.e("FlutterSecureStorage", "Data migration failed: " + migrationError.message, migrationError)
        val storage = quaternary as SecureStorage
        // With resetOnError, all data is deleted, and the migration is marked complete; the
        // callback does not receive the error. Otherwise the error goes to the callback, wrapped
        // with the algorithm name.
        if (storage.options.resetOnError) {
            Log.w("FlutterSecureStorage", "resetOnError is enabled. Deleting all data as fallback...")
            storage.deleteAll(record, callback)
            SecureStorage.completeMigration(record)
            return
        }
        Log.e(
            "FlutterSecureStorage",
            "Set resetOnError=true to automatically delete data after migration failure.",
        )
        val message = "Migration failed after algorithm change (" + (tertiary as String?) +
            "). Enable resetOnError=true or call deleteAll()."
        callback.onError(Exception(message, migrationError))
    }

    override fun error(details: Any?, message: String?) {
        // The error code is fixed and the message and details are stored as given. success()
        // stores its result in primary.
        secondary = "sqlite_error"
        tertiary = message
        quaternary = details
    }

    override fun clearPreferences(context: Context) {
        // Mode 0 is Context.MODE_PRIVATE. This removes only the stored wrapped-key entry from the
        // preference file named by primary. The removal is written asynchronously.
        context.getSharedPreferences(primary as String?, 0)
            .edit()
            .remove("BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK")
            .apply()
    }

    /** Drops expired exclusions, then keeps the entries whose location and priority are not excluded. */
    fun filterFresh(entries: List<*>): ArrayList<Any?> {
        // elapsedRealtime is monotonic, so wall-clock changes do not shorten or extend exclusions.
        // Both maps hold expiry times on this clock.
        val now = SystemClock.elapsedRealtime()
        val locationExclusions = primary as HashMap<Any?, Any?>
        removeExpired(now, locationExclusions)
        val priorityExclusions = secondary as HashMap<Any?, Any?>
        removeExpired(now, priorityExclusions)
        val fresh = ArrayList<Any?>()
        for (i in 0 until entries.size) {
            val entry = entries[i] as ServerEntry
            // An entry is dropped if either its location or its priority is still excluded.
            if (!locationExclusions.containsKey(entry.location) && !priorityExclusions.containsKey(entry.priority)) {
                fresh.add(entry)
            }
        }
        return fresh
    }

    override fun replacementBehavior(): Int {
        return when (kind) {
            19 -> 2
            else -> 2
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildKey(): CtrHmacKey {
        val parameters = primary as CtrHmacParameters?
            ?: throw GeneralSecurityException("Cannot build without parameters")
        val aesKey = secondary as DataHolder?
        if (aesKey != null) {
            val hmacKey = tertiary as DataHolder?
            if (hmacKey != null) {
                if (parameters.aesKeySize != (aesKey.value as ByteSequence).array.size) {
                    throw GeneralSecurityException("AES key size mismatch")
                }
                if (parameters.hmacKeySize != (hmacKey.value as ByteSequence).array.size) {
                    throw GeneralSecurityException("HMAC key size mismatch")
                }
                // The ID in quaternary must be present exactly when the parameters require one.
                if (parameters.hasIdRequirement() && (quaternary as Int?) == null) {
                    throw GeneralSecurityException(
                        "Cannot create key without ID requirement with parameters with ID requirement",
                    )
                }
                if (!(primary as CtrHmacParameters).hasIdRequirement() && (quaternary as Int?) != null) {
                    throw GeneralSecurityException(
                        "Cannot create key with ID requirement with parameters without ID requirement",
                    )
                }
                val variant = (primary as CtrHmacParameters).variant
                val outputPrefix: ByteSequence
                // NO_PREFIX adds no output prefix. CRUNCHY and TINK derive the prefix from the ID.
                if (variant == Variant.NO_PREFIX) {
                    outputPrefix = OutputPrefix.EMPTY
                } else if (variant == Variant.CRUNCHY) {
                    outputPrefix = OutputPrefix.legacyPrefix(quaternary as Int?)
                } else {
                    if (variant != Variant.TINK) {
                        throw IllegalStateException(
                            "Unknown AesCtrHmacAeadParameters.Variant: " + (primary as CtrHmacParameters).variant,
                        )
                    }
                    outputPrefix = OutputPrefix.tinkPrefix(quaternary as Int?)
                }
                return CtrHmacKey(
                    primary as CtrHmacParameters,
                    secondary as DataHolder,
                    tertiary as DataHolder,
                    outputPrefix,
                    quaternary as Int?,
                )
            }
        }
        throw GeneralSecurityException("Cannot build without key material")
    }

    override fun parse(data: ByteArray, offset: Int, length: Int, options: ParseOptions?, output: ResultConsumer) {
        when (kind) {
            19 -> {
                val cueBuilder = tertiary as PgsCueBuilder
                val inflated = secondary as ByteReader
                val buffer = primary as ByteReader
                buffer.resetData(offset + length, data)
                buffer.setPosition(offset)
                if (quaternary == null) {
                    quaternary = Inflater()
                }
                if (CommonUtil.maybeInflate(buffer, inflated, quaternary as Inflater)) {
                    val inflatedData = inflated.data
                    buffer.resetData(inflated.limit, inflatedData)
                }
                cueBuilder.planeWidth = 0
                val colors = cueBuilder.colors
                val bitmapData = cueBuilder.bitmapData
                cueBuilder.planeHeight = 0
                cueBuilder.bitmapX = 0
                cueBuilder.bitmapY = 0
                cueBuilder.bitmapWidth = 0
                cueBuilder.bitmapHeight = 0
                bitmapData.reset(0)
                cueBuilder.colorsSet = false
                val cues = ArrayList<SubtitleCue>()
                // Each section has a 3-byte header: a 1-byte type and a 2-byte length. Fewer than
                // 3 bytes left ends the packet.
                while (buffer.bytesLeft() >= 3) {
                    val limit = buffer.limit
                    val sectionType = buffer.readUnsignedByte()
                    val sectionLength = buffer.readUnsignedShort()
                    val nextSectionPosition = buffer.position + sectionLength
                    var cue: SubtitleCue? = null
                    // A section that claims to run past the data limit jumps to the limit, which
                    // ends the loop and drops that section.
                    if (nextSectionPosition > limit) {
                        buffer.setPosition(limit)
                    } else {
                        if (sectionType != 128) {
                            when (sectionType) {
                                // A palette section is 2 header bytes plus 5 bytes per entry, so
                                // its length is 2 mod 5. For length 12 that gives 12 / 5 = 2
                                // entries.
                                20 -> if (sectionLength % 5 == 2) {
                                    // Palette section: YCbCr entries converted to ARGB.
                                    buffer.skipBytes(2)
                                    Arrays.fill(colors, 0)
                                    val entryCount = sectionLength / 5
                                    for (i in 0 until entryCount) {
                                        val id = buffer.readUnsignedByte()
                                        val luma = buffer.readUnsignedByte()
                                        val chromaRed = buffer.readUnsignedByte()
                                        val chromaBlue = buffer.readUnsignedByte()
                                        val alpha = buffer.readUnsignedByte()
                                        // YCbCr to RGB with offset chroma. For example, y = 128
                                        // with cr = cb = 128 gives grey 128, 128, 128. Each
                                        // channel is clamped to 0..255 before packing as alpha,
                                        // red, green, blue.
                                        val y = luma.toDouble()
                                        val cr = (chromaRed - 128).toDouble()
                                        val cb = (chromaBlue - 128).toDouble()
                                        val upper = (alpha shl 24) or
                                            (CommonUtil.constrain((1.402 * cr + y).toInt(), 0, 255) shl 16) or
                                            (CommonUtil.constrain((y - 0.34414 * cb - cr * 0.71414).toInt(), 0, 255) shl 8)
                                        colors[id] = CommonUtil.constrain((cb * 1.772 + y).toInt(), 0, 255) or upper
                                    }
                                    cueBuilder.colorsSet = true
                                }

                                21 -> run bitmapSection@{
                                    if (sectionLength < 4) {
                                        return@bitmapSection
                                    }
                                    // This skips 3 bytes, then the flag byte's top bit marks the
                                    // first fragment of an object. Only that fragment carries
                                    // length and size.
                                    buffer.skipBytes(3)
                                    val isBaseSection = (0x80 and buffer.readUnsignedByte()) != 0
                                    var remaining = sectionLength - 4
                                    if (isBaseSection) {
                                        if (remaining < 7) {
                                            return@bitmapSection
                                        }
                                        // The 3-byte length includes the 4 bytes of width and
                                        // height read next, so 4 is subtracted to get the
                                        // pixel-data length. The header now totals 11 bytes, hence
                                        // sectionLength - 11.
                                        var totalLength = buffer.readUnsignedInt24()
                                        if (totalLength < 4) {
                                            return@bitmapSection
                                        }
                                        cueBuilder.bitmapWidth = buffer.readUnsignedShort()
                                        cueBuilder.bitmapHeight = buffer.readUnsignedShort()
                                        totalLength -= 4
                                        bitmapData.reset(totalLength)
                                        remaining = sectionLength - 11
                                    }
                                    val position = bitmapData.position
                                    val dataLimit = bitmapData.limit
                                    if (position < dataLimit && remaining > 0) {
                                        // Bytes past the announced total are ignored, so later
                                        // fragments never overrun bitmapData.
                                        val bytesToRead = Math.min(remaining, dataLimit - position)
                                        buffer.readBytes(bitmapData.data, position, bytesToRead)
                                        bitmapData.setPosition(position + bytesToRead)
                                    }
                                }

                                // Sections shorter than 19 bytes are skipped without touching the
                                // plane or position.
                                22 -> if (sectionLength >= 19) {
                                    cueBuilder.planeWidth = buffer.readUnsignedShort()
                                    cueBuilder.planeHeight = buffer.readUnsignedShort()
                                    buffer.skipBytes(11)
                                    cueBuilder.bitmapX = buffer.readUnsignedShort()
                                    cueBuilder.bitmapY = buffer.readUnsignedShort()
                                }
                            }
                        } else {
                            // A cue is emitted only when the plane, the bitmap size, a fully
                            // received bitmap and a palette are all present. The state below is
                            // cleared in every case, so the next cue starts empty.
                            if (cueBuilder.planeWidth != 0 && cueBuilder.planeHeight != 0 &&
                                cueBuilder.bitmapWidth != 0 && cueBuilder.bitmapHeight != 0 &&
                                bitmapData.limit != 0 && bitmapData.position == bitmapData.limit &&
                                cueBuilder.colorsSet
                            ) {
                                // Run-length decode the bitmap through the palette.
                                bitmapData.setPosition(0)
                                val pixelCount = cueBuilder.bitmapWidth * cueBuilder.bitmapHeight
                                val argb = IntArray(pixelCount)
                                var index = 0
                                while (index < pixelCount) {
                                    val colorIndex = bitmapData.readUnsignedByte()
                                    val nextIndex: Int
                                    // A nonzero byte is one pixel of that palette index. A 0 byte
                                    // starts an escape, and 0 followed by 0 emits nothing.
                                    if (colorIndex != 0) {
                                        nextIndex = index + 1
                                        argb[index] = colors[colorIndex]
                                    } else {
                                        val switchBits = bitmapData.readUnsignedByte()
                                        if (switchBits == 0) {
                                            continue
                                        }
                                        // Bit 0x40 selects a 14-bit run length, and bit 0x80 an
                                        // explicit colour byte; otherwise colors[0] is used.
                                        // Example: 00 45 10 fills (5 << 8) | 0x10 = 1296 pixels
                                        // with colors[0]. 00 85 07 fills 5 pixels with colors[7].
                                        val runLength = if ((switchBits and 0x40) == 0) {
                                            switchBits and 0x3f
                                        } else {
                                            ((switchBits and 0x3f) shl 8) or bitmapData.readUnsignedByte()
                                        }
                                        val color = if ((switchBits and 0x80) == 0) {
                                            colors[0]
                                        } else {
                                            colors[bitmapData.readUnsignedByte()]
                                        }
                                        nextIndex = runLength + index
                                        Arrays.fill(argb, index, nextIndex, color)
                                    }
                                    index = nextIndex
                                }
                                val bitmap = Bitmap.createBitmap(
                                    argb,
                                    cueBuilder.bitmapWidth,
                                    cueBuilder.bitmapHeight,
                                    Bitmap.Config.ARGB_8888,
                                )
                                val bitmapX = cueBuilder.bitmapX.toFloat()
                                val planeWidth = cueBuilder.planeWidth.toFloat()
                                val bitmapY = cueBuilder.bitmapY.toFloat()
                                val planeHeight = cueBuilder.planeHeight.toFloat()
                                // Position and size are given as fractions of the plane. A
                                // 360-wide bitmap at x = 180 on a 1920 plane gives a position of
                                // 0.09375 and a width of 0.1875.
                                val widthFraction = cueBuilder.bitmapWidth / planeWidth
                                val heightFraction = cueBuilder.bitmapHeight / planeHeight
                                cue = SubtitleCue(
                                    null, null, null, bitmap, bitmapY / planeHeight, 0, 0,
                                    bitmapX / planeWidth, 0, Int.MIN_VALUE, -3.4028235E38f,
                                    widthFraction, heightFraction, false, -16777216,
                                    Int.MIN_VALUE, 0.0f, 0,
                                )
                            }
                            cueBuilder.planeWidth = 0
                            cueBuilder.planeHeight = 0
                            cueBuilder.bitmapX = 0
                            cueBuilder.bitmapY = 0
                            cueBuilder.bitmapWidth = 0
                            cueBuilder.bitmapHeight = 0
                            bitmapData.reset(0)
                            cueBuilder.colorsSet = false
                        }
                        buffer.setPosition(nextSectionPosition)
                    }
                    if (cue != null) {
                        cues.add(cue)
                    }
                }
                output.accept(TimedCues(-9223372036854775807L, -9223372036854775807L, cues))
            }

            else -> {
                val buffer = primary as ByteReader
                buffer.resetData(offset + length, data)
                buffer.setPosition(offset)
                val inflated = secondary as ByteReader
                val cueBuilder = tertiary as VobsubCueBuilder
                if (quaternary == null) {
                    quaternary = Inflater()
                }
                if (CommonUtil.maybeInflate(buffer, inflated, quaternary as Inflater)) {
                    val inflatedData = inflated.data
                    buffer.resetData(inflated.limit, inflatedData)
                }
                cueBuilder.hasColors = false
                cueBuilder.area = null
                cueBuilder.dataOffset0 = -1
                cueBuilder.dataOffset1 = -1
                val bytesLeft = buffer.bytesLeft()
                var cue: SubtitleCue? = null
                // The first two bytes must equal the byte count of the whole packet, those two
                // bytes included. Otherwise no cue is produced.
                if (bytesLeft >= 2 && buffer.readUnsignedShort() == bytesLeft) {
                    if (cueBuilder.palette == null) {
                        MediaLog.warn("VobsubParser", "Skipping SPU (no palette)")
                    } else if (!cueBuilder.hasPlane) {
                        MediaLog.warn("VobsubParser", "Skipping SPU (no plane)")
                    } else {
                        val packetStart = buffer.position - 2
                        // The next two bytes give the offset of the first control sequence,
                        // measured from packetStart like every later offset.
                        buffer.setPosition(buffer.readUnsignedShort() + packetStart)
                        var hasNextSequence: Boolean
                        do {
                            if (buffer.bytesLeft() < 4) {
                                hasNextSequence = false
                            } else {
                                val sequenceStart = buffer.position
                                // Each sequence starts with 2 bytes that are skipped here, then
                                // the offset of the next sequence. A sequence that points to
                                // itself, or past the limit, is the last one.
                                buffer.skipBytes(2)
                                val nextSequence = buffer.readUnsignedShort() + packetStart
                                hasNextSequence = nextSequence != sequenceStart && nextSequence < buffer.limit
                                val sequenceEnd = if (hasNextSequence) nextSequence else buffer.limit
                                var parsing = true
                                while (buffer.position < sequenceEnd && parsing) {
                                    val colors = cueBuilder.colors
                                    val command = buffer.readUnsignedByte()
                                    // Any command other than the handled ones ends this sequence.
                                    parsing = false
                                    // Command 255 ends the sequence. Commands 0, 1 and 2 take no
                                    // arguments and keep parsing.
                                    if (command != 255) {
                                        when (command) {
                                            0, 1, 2 -> parsing = true

                                            3 -> if (buffer.bytesLeft() < 2) {
                                                MediaLog.warn("VobsubParser", "Incomplete color command")
                                            } else {
                                                val first = buffer.readUnsignedByte()
                                                val second = buffer.readUnsignedByte()
                                                // Each byte holds two 4-bit palette indices. The
                                                // high nibble of the first byte feeds colors[3] and
                                                // the low nibble of the second feeds colors[0].
                                                colors[3] = VobsubCueBuilder.paletteColor(cueBuilder.palette, first shr 4)
                                                colors[2] = VobsubCueBuilder.paletteColor(cueBuilder.palette, first and 0xf)
                                                colors[1] = VobsubCueBuilder.paletteColor(cueBuilder.palette, second shr 4)
                                                colors[0] = VobsubCueBuilder.paletteColor(cueBuilder.palette, second and 0xf)
                                                cueBuilder.hasColors = true
                                                parsing = true
                                            }

                                            4 -> if (buffer.bytesLeft() < 2) {
                                                MediaLog.warn("VobsubParser", "Incomplete alpha command")
                                            } else if (!cueBuilder.hasColors) {
                                                MediaLog.warn(
                                                    "VobsubParser",
                                                    "Ignoring alpha command before color command",
                                                )
                                            } else {
                                                val first = buffer.readUnsignedByte()
                                                val second = buffer.readUnsignedByte()
                                                colors[3] = VobsubCueBuilder.applyAlpha(colors[3], first shr 4)
                                                colors[2] = VobsubCueBuilder.applyAlpha(colors[2], first and 0xf)
                                                colors[1] = VobsubCueBuilder.applyAlpha(colors[1], second shr 4)
                                                colors[0] = VobsubCueBuilder.applyAlpha(colors[0], second and 0xf)
                                                parsing = true
                                            }

                                            5 -> if (buffer.bytesLeft() < 6) {
                                                MediaLog.warn("VobsubParser", "Incomplete area command")
                                            } else {
                                                val b1 = buffer.readUnsignedByte()
                                                val b2 = buffer.readUnsignedByte()
                                                val b3 = buffer.readUnsignedByte()
                                                val b4 = buffer.readUnsignedByte()
                                                val b5 = buffer.readUnsignedByte()
                                                val b6 = buffer.readUnsignedByte()
                                                // Each of the four coordinates is 12 bits. Right and
                                                // bottom are inclusive in the data, so 1 is added
                                                // for Rect's exclusive edges. Bytes 00 00 FF 00 00
                                                // 7F give a rect from (0, 0) to (256, 128), 256 wide
                                                // and 128 high.
                                                cueBuilder.area = Rect(
                                                    (b1 shl 4) or (b2 shr 4),
                                                    (b4 shl 4) or (b5 shr 4),
                                                    (((b2 and 0xf) shl 8) or b3) + 1,
                                                    (((b5 and 0xf) shl 8) or b6) + 1,
                                                )
                                                parsing = true
                                            }

                                            6 -> if (buffer.bytesLeft() < 4) {
                                                MediaLog.warn("VobsubParser", "Incomplete offsets command")
                                            } else {
                                                // These are two field offsets; the first is decoded
                                                // with true and the second with false.
                                                cueBuilder.dataOffset0 = buffer.readUnsignedShort()
                                                cueBuilder.dataOffset1 = buffer.readUnsignedShort()
                                                parsing = true
                                            }

                                            else -> LogHelper.warnUnrecognized(
                                                command,
                                                "Unrecognized command: ",
                                                "VobsubParser",
                                            )
                                        }
                                    }
                                }
                                if (hasNextSequence) {
                                    buffer.setPosition(nextSequence)
                                }
                            }
                        } while (hasNextSequence)
                    }
                    if (cueBuilder.palette != null && cueBuilder.hasPlane && cueBuilder.hasColors) {
                        val area = cueBuilder.area
                        // Both field offsets and an area of at least 2 by 2 are required.
                        // Otherwise the packet produces no cue.
                        if (area != null && cueBuilder.dataOffset0 != -1 && cueBuilder.dataOffset1 != -1 &&
                            area.width() >= 2 && area.height() >= 2
                        ) {
                            val width = area.width()
                            val argb = IntArray(area.height() * width)
                            val bitReader = BitReader()
                            buffer.setPosition(cueBuilder.dataOffset0)
                            bitReader.reset(buffer)
                            cueBuilder.decodeField(bitReader, true, area, argb)
                            buffer.setPosition(cueBuilder.dataOffset1)
                            bitReader.reset(buffer)
                            cueBuilder.decodeField(bitReader, false, area, argb)
                            val bitmap = Bitmap.createBitmap(argb, area.width(), area.height(), Bitmap.Config.ARGB_8888)
                            val position = area.left.toFloat() / cueBuilder.planeWidth
                            val line = area.top.toFloat() / cueBuilder.planeHeight
                            val widthFraction = area.width().toFloat() / cueBuilder.planeWidth
                            val heightFraction = area.height().toFloat() / cueBuilder.planeHeight
                            cue = SubtitleCue(
                                null, null, null, bitmap, line, 0, 0, position, 0, Int.MIN_VALUE,
                                -3.4028235E38f, widthFraction, heightFraction, false, -16777216,
                                Int.MIN_VALUE, 0.0f, 0,
                            )
                        }
                    }
                }
                val cues: ArrayFrozenList
                if (cue != null) {
                    cues = FrozenList.of(cue)
                } else {
                    // A packet with no usable cue still reports an empty cue list.
                    FrozenList.EMPTY_ITERATOR
                    cues = ArrayFrozenList.EMPTY
                }
                output.accept(TimedCues(-9223372036854775807L, 5000000L, cues))
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    fun buildIvParameters(): AesIvParameters {
        // The checks run in this order, so with several fields missing the key-size error is
        // reported first.
        val keySize = primary as Int? ?: throw GeneralSecurityException("Key size is not set")
        if ((secondary as Int?) == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if ((quaternary as Variant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if ((tertiary as Int?) == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesIvParameters(keySize, secondary as Int?, tertiary as Int?, quaternary as Variant?)
    }

    @Throws(GeneralSecurityException::class)
    fun buildNonceParameters(): AesNonceParameters {
        val keySize = primary as Int? ?: throw GeneralSecurityException("Key size is not set")
        if ((quaternary as Variant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        if ((secondary as Int?) == null) {
            throw GeneralSecurityException("IV size is not set")
        }
        if ((tertiary as Int?) == null) {
            throw GeneralSecurityException("Tag size is not set")
        }
        return AesNonceParameters(keySize, secondary as Int?, tertiary as Int?, quaternary as Variant?)
    }

    fun validateClaim(claim: Claim): Boolean {
        // Any failed check marks the claim invalidated, and that flag keeps it invalid on every
        // later call.
        if (quaternary === claim && !claim.released && !claim.invalidated) {
            // An unconfirmed claim stays valid only while tertiary's condition holds and less than
            // 20000 ms have passed since createdAt. A confirmed claim needs only secondary's
            // condition.
            if ((secondary as Condition).check() &&
                (claim.confirmed || (tertiary as Condition).check() &&
                    (primary as Clock).now().toLong() - claim.createdAt < 20000L)
            ) {
                return true
            }
            claim.invalidated = true
        }
        return false
    }

    fun isListenerClaim(claim: Claim, ownerId: String?, mode: ClaimMode?): Boolean {
        // validateClaim runs first because it may invalidate the claim as a side effect.
        return validateClaim(claim) && claim.role == ClaimRole.LISTENER && claim.confirmed && claim.active &&
            isOwnedClaim(claim, ownerId) && claim.mode === mode && claim.accepted
    }

    override fun success(result: Any?) {
        primary = result
    }

    suspend fun doRun() {
        val store = quaternary as StoreCore
        val migrations = tertiary as List<*>?
        val state: StoreState
        // Migrations run inside the coordinator's exclusive block. With no migrations the state is
        // read directly.
        if (migrations != null && !migrations.isEmpty()) {
            state = store.coordinator().runExclusive(MigrationsBlock(store, this, null)) as StoreState
        } else {
            state = StoreCore.readState(store, false) as StoreState
        }
        (quaternary as StoreCore).stateHolder.update(state)
    }

    fun log(format: String, vararg args: Any?) {
        // Locale.US keeps numbers in ASCII digits whatever the device locale. The message is built
        // even when no logger is set.
        val message = String.format(Locale.US, format, *args)
        if ((quaternary as TraceLogger?) != null) {
            FlutterJNI.a(message)
        }
    }

    /** Recycles cached parts until fewer than 120 remain, starting with [primary]'s queue. */
    fun trimCache() {
        // The lock object in quaternary guards both queues.
        synchronized(quaternary as Any) {
            val secondaryQueue = secondary as PriorityQueue<*>
            val primaryQueue = primary as PriorityQueue<*>
            // The primary queue is emptied first; the secondary is touched only once the primary
            // is empty. Example: 100 + 30 parts means 11 polls from the primary, leaving 119.
            while (secondaryQueue.size + primaryQueue.size >= 120 && !primaryQueue.isEmpty()) {
                (primaryQueue.poll() as PagePart).bitmap.recycle()
            }
            while (secondaryQueue.size + primaryQueue.size >= 120 && !secondaryQueue.isEmpty()) {
                (secondaryQueue.poll() as PagePart).bitmap.recycle()
            }
        }
    }

    constructor(
        api: ConnectionsApi?,
        endpointData: Serializable?,
        identifier: String?,
        listenerHolder: ListenerHolder<*>?,
        options: OptionsBase?,
        kind: Int,
    ) {
        this.kind = kind
        primary = endpointData
        secondary = identifier
        tertiary = listenerHolder
        quaternary = options
    }

    constructor(session: UwbSession?, localAddress: UwbAddress?, parameters: RangingParameters?, callback: RangingCallback?) {
        kind = 17
        primary = session
        secondary = localAddress
        tertiary = parameters
        quaternary = callback
    }

    constructor(strategies: TrackPair, sources: SourceMap) {
        kind = 25
        val logger = TrackLogger("Tracks", 6)
        primary = logger
        val audioStrategy = TrackAccess.audio(strategies) as TrackStrategy
        val audioSources = TrackAccess.audioSources(sources) as List<*>?
        val audio = resolveTrack2(TrackKind.AUDIO, audioStrategy, audioSources)
        val audioFormat = audio.first
        val audioStatus = audio.second
        val videoStrategy = TrackAccess.video(strategies) as TrackStrategy
        val videoSources = TrackAccess.videoSources(sources) as List<*>?
        val video = resolveTrack2(TrackKind.VIDEO, videoStrategy, videoSources)
        val videoFormat = video.first
        val videoStatus = video.second
        // TrackPair holds video first, then audio, for both states and formats.
        val statuses = TrackPair(videoStatus, audioStatus)
        secondary = statuses
        tertiary = TrackPair(videoFormat, audioFormat)
        logger.info(
            "init: videoStatus=$videoStatus, resolvedVideoStatus=${TrackAccess.video(statuses)}, videoFormat=$videoFormat",
        )
        logger.info(
            "init: audioStatus=$audioStatus, resolvedAudioStatus=${TrackAccess.audio(statuses)}, audioFormat=$audioFormat",
        )
        val resolvedVideo = TrackAccess.video(statuses)
        // quaternary keeps only active track states; an inactive one becomes null.
        val activeVideo = if (!(resolvedVideo as TrackState).isActive()) null else resolvedVideo
        val resolvedAudio = TrackAccess.audio(statuses)
        val activeAudio = if ((resolvedAudio as TrackState).isActive()) resolvedAudio else null
        quaternary = TrackPair(activeVideo, activeAudio)
    }

    constructor(scope: Scope, onComplete: CompletionCallback?, handler: MessageHandler?) {
        kind = 6
        primary = scope
        secondary = handler
        // Capacity Int.MAX_VALUE keeps sends from waiting on a full buffer.
        tertiary = ChannelFactory.create(Int.MAX_VALUE, null, 6)
        quaternary = DataHolder(11)
        // The completion listener is registered only when the scope has a job.
        val job = scope.context().get(JobKey.KEY) as JobHandle?
        if (job != null) {
            val listener = ScopeCompletionListener(onComplete, this)
            (job as JobState).invokeOnCompletion(true, CompletionAdapter(1, listener))
        }
    }

    @Throws(
        NoSuchAlgorithmException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        NoSuchPaddingException::class,
    )
    constructor(context: Context, cipher: Cipher?, config: StorageConfig) {
        kind = 7
        val preferencesName = config.preferencesName()
        primary = preferencesName
        val random = SecureRandom()
        tertiary = random
        val keyCipher = cipher ?: Cipher.getInstance("AES/GCM/NoPadding")
        val preferences = context.getSharedPreferences(preferencesName, 0)
        val storedKey = preferences.getString(
            "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
            null,
        )
        val key: SecretKeySpec
        if (storedKey != null) {
            // When a key is stored, the given cipher must already be set up to unwrap it. The
            // stored text is Base64 with default flags, the same flags used when it is written
            // below.
            val keyBytes = keyCipher.doFinal(Base64.decode(storedKey, 0))
            key = SecretKeySpec(keyBytes, "AES")
        } else {
            // First use: create a random AES key and store it wrapped by the given cipher.
            val keyBytes = ByteArray(32)
            random.nextBytes(keyBytes)
            key = SecretKeySpec(keyBytes, "AES")
            val wrappedKey = keyCipher.doFinal(keyBytes)
            val editor = preferences.edit()
            editor.putString(
                "BVGhpcyBpcyB0aGUga2V5IGZvciBhIHNlY3VyZSBzdG9yYWdlIEFFUyBLZXkK",
                Base64.encodeToString(wrappedKey, 0),
            )
            // apply() writes in the background, so a crash right after can lose the new key entry.
            editor.apply()
        }
        quaternary = key
        secondary = Cipher.getInstance("AES/GCM/NoPadding")
    }

    constructor(service: ExecutorService) {
        kind = 20
        tertiary = Handler(Looper.getMainLooper())
        quaternary = MainThreadExecutor(this)
        val executor = ExecutorWrapper(service, 0)
        primary = executor
        secondary = DispatcherUtil.fromExecutor(executor)
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            1 -> {
                quaternary = Any()
                val comparator = PartComparator(4)
                // Both queues share one comparator. Their initial capacity of 120 matches the
                // trimCache threshold.
                secondary = PriorityQueue(120, comparator)
                primary = PriorityQueue(120, comparator)
                tertiary = ArrayList<Any?>()
            }

            3 -> {
                primary = CompactMap(0)
                secondary = SparseArray<Any?>()
                tertiary = CompactList()
                quaternary = CompactMap(0)
            }

            19 -> {
                primary = ByteReader()
                secondary = ByteReader()
                tertiary = PgsCueBuilder()
            }

            23 -> {
                val random = Random()
                tertiary = HashMap<Any?, Any?>()
                quaternary = random
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
            }

            29 -> {
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
                tertiary = HashMap<Any?, Any?>()
                quaternary = HashMap<Any?, Any?>()
            }

            else -> {
                val loader = SystemLoader()
                val installLogger = InstallLogger()
                primary = HashSet<Any?>()
                secondary = loader
                tertiary = installLogger
            }
        }
    }

    constructor(registry: SerializationRegistry) {
        kind = 29
        // The registry maps are copied, so registrations on this holder never change the registry.
        primary = HashMap(registry.keySerializers)
        secondary = HashMap(registry.keyParsers)
        tertiary = HashMap(registry.parametersSerializers)
        quaternary = HashMap(registry.parametersParsers)
    }

    constructor(initializationData: List<*>) {
        kind = 24
        primary = ByteReader()
        secondary = ByteReader()
        val cueBuilder = VobsubCueBuilder()
        tertiary = cueBuilder
        // Lines are split on LF or CRLF, and only "palette:" and "size:" lines are used.
        val idx = String(initializationData[0] as ByteArray, StandardCharsets.UTF_8).trim { it <= ' ' }
        CommonUtil.DEFAULT_VALUE
        for (line in idx.split(Regex("\\r?\\n"))) {
            if (line.startsWith("palette: ")) {
                val values = line.substring(9).split(",")
                cueBuilder.palette = IntArray(values.size)
                for (i in values.indices) {
                    val palette = cueBuilder.palette
                    val value = values[i].trim { it <= ' ' }
                    var color: Int
                    try {
                        color = Integer.parseInt(value, 16)
                    } catch (e: RuntimeException) {
                        MediaLog.warn("VobsubParser", "Parsing color failed", e)
                        // An unparsable palette entry becomes 0 instead of failing the whole line.
                        color = 0
                    }
                    palette[i] = color
                }
            } else if (line.startsWith("size: ")) {
                // The size line has the form "720x480". hasPlane is set only when both numbers
                // parse, but a width parsed before a bad height stays stored.
                val dimensions = line.substring(6).trim { it <= ' ' }.split("x")
                if (dimensions.size != 2) {
                    MediaLog.warn("VobsubParser", "Ignoring malformed IDX size line: '$line'")
                } else {
                    try {
                        cueBuilder.planeWidth = Integer.parseInt(dimensions[0])
                        cueBuilder.planeHeight = Integer.parseInt(dimensions[1])
                        cueBuilder.hasPlane = true
                    } catch (e: RuntimeException) {
                        MediaLog.warn("VobsubParser", "Parsing IDX failed", e)
                    }
                }
            }
        }
    }

    constructor(typeface: Typeface?, metadataList: MetadataList) {
        kind = 8
        quaternary = typeface
        primary = metadataList
        tertiary = EmojiNode(1024)
        // Length of the metadata vector in the flatbuffer table.
        val listOffset = metadataList.offsetOf(6)
        val itemCount: Int
        if (listOffset != 0) {
            val vectorPosition = listOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorPosition) + vectorPosition
            itemCount = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            itemCount = 0
        }
        // Two chars are reserved per item. Character.toChars fills both for a supplementary code
        // point and only the first for a BMP one.
        secondary = CharArray(itemCount * 2)
        val itemOffset = metadataList.offsetOf(6)
        val count: Int
        if (itemOffset != 0) {
            val vectorPosition = itemOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(vectorPosition) + vectorPosition
            count = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (i in 0 until count) {
            val metadata = EmojiMetadata(this, i)
            val idItem = metadata.metadataItem()
            val idOffset = idItem.offsetOf(4)
            Character.toChars(
                if (idOffset != 0) (idItem.buffer as ByteBuffer).getInt(idOffset + idItem.position) else 0,
                secondary as CharArray,
                i * 2,
            )
            val lengthItem = metadata.metadataItem()
            val lengthOffset = lengthItem.offsetOf(16)
            val codepointsLength: Int
            if (lengthOffset != 0) {
                val vectorPosition = lengthOffset + lengthItem.position
                val vectorStart = (lengthItem.buffer as ByteBuffer).getInt(vectorPosition) + vectorPosition
                codepointsLength = (lengthItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            // Every item must list at least one code point; otherwise construction throws.
            if (codepointsLength <= 0) {
                throw IllegalArgumentException("invalid metadata codepoint length")
            }
            val root = tertiary as EmojiNode
            val codepointsItem = metadata.metadataItem()
            val codepointsOffset = codepointsItem.offsetOf(16)
            val codepointsCount: Int
            if (codepointsOffset != 0) {
                val vectorPosition = codepointsOffset + codepointsItem.position
                val vectorStart = (codepointsItem.buffer as ByteBuffer).getInt(vectorPosition) + vectorPosition
                codepointsCount = (codepointsItem.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsCount = 0
            }
            // put receives the index range 0 to count - 1 of the item's code points.
            root.put(metadata, 0, codepointsCount - 1)
        }
    }

    constructor(context: Context?) {
        kind = 22
        primary = context?.applicationContext
        tertiary = AudioDefaults.DEFAULT
        if (context == null) {
            // Without a context, default capabilities are used.
            quaternary = AudioCapabilitiesInfo.DEFAULT
        }
    }

    constructor(registry: ClaimRegistry?, settings: ClaimSettings?) {
        kind = 9
        quaternary = registry
        primary = settings
    }

    constructor(items: ArrayFrozenList?, first: PeriodInfo?, second: PeriodInfo?, third: PeriodInfo?) {
        kind = 18
        val list: FrozenList
        if (items != null) {
            list = FrozenList.copyOf(items)
        } else {
            // Null items become an empty list. Otherwise the items are copied into a new frozen
            // list.
            FrozenList.EMPTY_ITERATOR
            list = ArrayFrozenList.EMPTY
        }
        primary = list
        secondary = first
        tertiary = second
        quaternary = third
    }

    constructor(store: StoreCore, migrations: List<*>) {
        kind = 5
        quaternary = store
        primary = SuspendMutex()
        secondary = CompletionSignal()
        // The migration list is copied, so later changes to the caller's list have no effect.
        tertiary = migrations.toList()
    }

    constructor(audioTrack: AudioTrack, target: RoutingTarget?) {
        kind = 21
        primary = audioTrack
        secondary = target
        val handler = CommonUtil.createHandler(null)
        tertiary = handler
        val listener = RoutingListener(this)
        quaternary = listener
        // Routing changes are delivered on the handler created above.
        audioTrack.addOnRoutingChangedListener(listener, handler)
    }

    constructor(storage: SecureStorage?, record: ParametersSerialization?, callback: ResultCallback?, algorithm: String?) {
        kind = 4
        quaternary = storage
        primary = record
        secondary = callback
        tertiary = algorithm
    }

}
