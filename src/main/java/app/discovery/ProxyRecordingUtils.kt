/*
 * Stateless helpers for a local proxy and its recordings: authenticating loopback clients on a
 * server socket, filtering private IPv4 and link-local IPv6 addresses, validating untyped request
 * maps and recording file paths, hashing recording files, inspecting an audio track, and turning a
 * Play services Task into a coroutine result. The map parsers share getBoundedString,
 * getLongField, getHexField and getTokenField, so a malformed field surfaces as
 * IllegalArgumentException from require. acceptLocalClient runs verifyHandshake on each accepted
 * socket under a shared deadline. runSequence waits on whichever commit is current before and
 * after it runs a block.
 */
package app.discovery

import app.common.recordingDirectories
import app.discovery.AttachmentSizeChangedException as RecordingSizeException
import app.discovery.JournalWriter as PendingCommit
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.Inet4Address
import java.net.Inet6Address
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.MessageDigest
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.regex.Pattern
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToLong

object ProxyRecordingUtils {
    // Prefix a local client sends before the 32-byte secret.
    @JvmField
    val handshakeMagic = byteArrayOf(78, 67, 72, 80)

    /**
     * Checks shape only; range and leading-zero checks are done in parseLocalIpv4.
     */
    private val ipv4Host = Pattern.compile("^[0-9]{1,3}(\\.[0-9]{1,3}){3}$")
    /**
     * Exactly 64 lowercase hex characters, so uppercase fails; used for digests, fingerprints and
     * one path segment.
     */
    private val hexline = Pattern.compile("^[0-9a-f]{64}$")
    /**
     * Exactly 24 characters from letters, digits, underscore and hyphen.
     */
    private val recordKey = Pattern.compile("^[A-Za-z0-9_-]{24}$")

    @JvmStatic
    @Throws(IOException::class)
    fun verifyHandshake(
        stream: InputStream,
        secret: ByteArray,
        deadlineTask: DeadlineTask,
    ): Boolean {
        // Fails before any read unless the secret is 32 bytes, so the frame is always the prefix
        // plus 32 bytes.
        require(secret.size == 32)
        val buffer = ByteArray(handshakeMagic.size + secret.size)
        var written = 0
        // read may return fewer bytes than asked, so this loops until the frame is full;
        // deadlineTask runs before every read, and an early end of stream throws EOFException
        // rather than returning false.
        while (written < buffer.size) {
            deadlineTask.invoke()
            val count = stream.read(buffer, written, buffer.size - written)
            if (count < 0) throw EOFException()
            written += count
        }
        // A wrong prefix or a wrong secret gives false, so the caller can close the socket and
        // keep listening.
        return MessageDigest.isEqual(handshakeMagic, buffer.copyOfRange(0, handshakeMagic.size)) &&
            MessageDigest.isEqual(secret, buffer.copyOfRange(handshakeMagic.size, buffer.size))
    }

    @JvmStatic
    @Throws(IOException::class)
    fun acceptLocalClient(
        socket: ServerSocket,
        secret: ByteArray,
        isClosed: () -> Boolean,
        onAccepted: (Socket) -> Unit,
        clock: () -> Long,
    ): Socket {
        // One budget of 10,000 clock units covers the whole loop, rejected clients included; the
        // units must be milliseconds because they feed soTimeout.
        val deadline = clock() + 10_000
        while (!isClosed()) {
            val remaining = deadline - clock()
            if (remaining <= 0) throw SocketTimeoutException("Local proxy accept deadline")
            // The accept timeout shrinks to what is left, so rejected clients cannot stretch the
            // wait; a SocketTimeoutException from accept goes straight to the caller.
            socket.soTimeout = remaining.toInt()
            val accepted = socket.accept()
            // The socket reaches the callback before it is authenticated, so the callback also
            // sees sockets that are later rejected.
            onAccepted(accepted)
            try {
                // Each candidate gets at most 5,000 units to authenticate and never runs past the
                // overall deadline; with 3,000 units left, it gets 3,000.
                val authDeadline = minOf(deadline, clock() + 5_000)
                // The isClosed recheck stops a socket from being returned if shutdown began during
                // the handshake.
                if (
                    accepted.inetAddress.isLoopbackAddress &&
                    verifyHandshake(accepted.getInputStream(), secret, DeadlineTask(authDeadline, clock, isClosed, accepted)) &&
                    !isClosed()
                ) return accepted
            } catch (ignored: IOException) {
            } catch (error: Throwable) {
                // Errors that are not IOException still close the candidate before they propagate.
                accepted.close()
                throw error
            }
            // Reached on rejection or after an IOException during the handshake; the loop then
            // waits for the next client.
            accepted.close()
        }
        // Reached only once isClosed reports true.
        throw IOException("Local proxy closed")
    }

    @JvmStatic
    fun matchesLinkLocalScope(
        address: InetAddress,
        peer: InetAddress,
        knownAddresses: ArrayList<*>,
        expectedPeer: Inet6Address?,
    ): Boolean {
        // True only when the peer is a link-local IPv6 address, address has the same 16 raw bytes
        // as a link-local IPv6 entry in knownAddresses, and expectedPeer, if given, has the peer's
        // bytes. Comparing raw bytes ignores scope IDs.
        return address is Inet6Address && peer.let { candidate ->
            candidate is Inet6Address && candidate.isLinkLocalAddress
        } && knownAddresses.isNotEmpty() &&
            knownAddresses.any { candidate ->
                candidate is Inet6Address && candidate.isLinkLocalAddress &&
                    candidate.address.contentEquals(address.address)
            } &&
            (expectedPeer == null || expectedPeer.address.contentEquals(peer.address))
    }

    @JvmStatic
    @Throws(UnknownHostException::class)
    fun parseLocalIpv4(value: String): Inet4Address? {
        val host = ipv4Host.matcher(value).matches() &&
            value.split(".").map(String::toInt).all { it <= 255 } &&
            value.split(".").map(String::toInt).joinToString(".") == value
        if (!host) return null
        val octets = value.split(".").map(String::toInt)
        val local = octets[0] == 10 || octets[0] == 172 && octets[1] in 16..31 ||
            octets[0] == 192 && octets[1] == 168 || octets[0] == 169 && octets[1] == 254
        // toByte wraps values above 127 (192 becomes -64), which is the byte getByAddress expects.
        return if (local) InetAddress.getByAddress(octets.map(Int::toByte).toByteArray()) as Inet4Address else null
    }

    @JvmStatic
    suspend fun <T, R> awaitUwbResult(
        task: Task<T>,
        executor: Executor,
        transform: (Task<T>) -> R,
    ): R = suspendCoroutine { continuation ->
        val answered = AtomicBoolean(false)
        // answered ensures the continuation is resumed only once, whether the listener or a failed
        // registration gets there first.
        try {
            task.addOnCompleteListener(
                executor,
                OnCompleteListener { finished ->
                    if (!answered.compareAndSet(false, true)) return@OnCompleteListener
                    // The listener runs on executor; an exception from transform is caught by
                    // runCatching and resumes the coroutine as a failure.
                    continuation.resumeWith(runCatching { transform(finished) })
                },
            )
        } catch (error: Exception) {
            if (answered.compareAndSet(false, true)) {
                // The registration exception itself is dropped; the caller sees only this
                // IllegalStateException.
                continuation.resumeWith(Result.failure(IllegalStateException("UWB SDK completion unavailable")))
            }
        }
    }

    @JvmStatic
    fun isValidCredentials(ssid: String, passphrase: String): Boolean {
        // The SSID must be 1 to 32 bytes in UTF-8, with no C0 control character or DEL; characters
        // above 0x7F pass, but 17 copies of é (34 bytes) fail. The passphrase must be 8 to 63
        // characters, each printable ASCII.
        if (
            ssid.isEmpty() ||
            ssid.toByteArray().size > 32 ||
            (0 until ssid.length).any { index -> ssid[index].code < 0x20 || ssid[index].code == 0x7f } ||
            passphrase.length !in 8..63 ||
            (0 until passphrase.length).any { index -> passphrase[index].code !in 0x20..0x7e }
        ) {
            return false
        }
        return true
    }

    @JvmStatic
    fun getHexField(name: String, body: Map<String, Any?>): String {
        // The length cap of 64, together with the pattern, requires exactly 64 lowercase hex
        // characters.
        val value = getBoundedString(64, name, body)
        require(hexline.matcher(value).matches())
        return value
    }

    @JvmStatic
    suspend fun runSequence(
        currentCommit: () -> PendingCommit?,
        block: suspend () -> Unit,
        rollback: () -> Unit,
    ) {
        try {
            // block always runs after the current commit's join returns, and a null commit skips
            // the wait.
            while (true) {
                val commit = currentCommit()
                commit?.join()
                block()
                // Repeat until no newer commit was started while the block ran.
                if (commit === currentCommit()) return
            }
        } catch (error: Throwable) {
            // Rollback runs only if a commit is current when the failure happens; cancellation
            // counts too, since Throwable is caught.
            if (currentCommit() != null) {
                try {
                    rollback()
                } catch (rollbackError: Throwable) {
                    // A failing rollback is attached to the original error, so the caller still
                    // sees the block's failure.
                    error.addSuppressed(rollbackError)
                }
            }
            throw error
        }
    }

    @JvmStatic
    fun bandToSampleOffset(band: Int): Int {
        // Any other band throws IllegalStateException.
        val factor = when (band) {
            0 -> -95
            1 -> -70
            2 -> -55
            else -> error("Unknown finding signal band")
        }
        // factor+95 scales linearly from 0..45 onto 0..930,000, so bands 0, 1 and 2 give 0,
        // 516,667 and 826,667; the return then yields 44,100, 21,315 and 7,644.
        val parts = ((factor + 95) * 930_000.0 / 45).roundToLong()
        // Remaining share of a second, in 44.1 kHz samples, rounded up.
        return ((1_000_000L - parts) * 44_100 + 999_999L).div(1_000_000L).toInt()
    }

    @JvmStatic
    fun readAudioTrack(fileBytes: Long, source: AudioExtractor): MonitorAudioInspection = source.use {
        // use closes the source on every exit, including each failed check below.
        val extractor = source.extractor
        require(fileBytes > 0L)
        // Only a single track of AAC MIME type is accepted; a missing duration, rate or channel
        // count throws IllegalStateException, and a non-positive value throws
        // IllegalArgumentException.
        require(extractor.trackCount == 1)
        val track = source.trackInfo()
        require(track.mime == "audio/mp4a-latm")
        val duration = track.durationUs ?: error("Missing duration")
        val sampleRate = track.sampleRate ?: error("Missing sample rate")
        val channels = track.channels ?: error("Missing channel count")
        require(duration > 0L)
        require(sampleRate > 0)
        require(channels > 0)
        extractor.selectTrack(0)
        // A sample time counts only while track 0 is current; otherwise it is null and the next
        // line throws.
        val first = if (extractor.sampleTrackIndex == 0) extractor.sampleTime else null
        val firstSample = first ?: error("Missing first sample")
        // A file with a single sample fails here, and the first two times must strictly increase.
        require(extractor.advance())
        val second = if (extractor.sampleTrackIndex == 0) extractor.sampleTime else null
        val secondSample = second ?: error("Missing second sample")
        require(secondSample > firstSample)
        // Seeks to the first time plus the duration, but never before the second sample; addExact
        // throws on Long overflow. For example, first 0, second 23,219 and duration 5,000,000 seek
        // to 5,000,000.
        extractor.seekTo(maxOf(secondSample, Math.addExact(firstSample, duration)), 0)
        val end = if (extractor.sampleTrackIndex == 0) extractor.sampleTime else null
        val endSample = end ?: error("Missing end sample")
        require(endSample >= secondSample)
        MonitorAudioInspection(
            fileBytes = fileBytes,
            durationUs = duration,
            sampleRate = sampleRate,
            channelCount = channels,
            firstSampleUs = firstSample,
            secondSampleUs = secondSample,
            finalSampleUs = endSample,
        )
    }

    @JvmStatic
    fun getLongField(name: String, body: Map<String, Any?>): Long {
        val value = body[name]
        // Only a boxed Int or Long passes; a Double such as 3.0, a String or a missing key throws.
        require(value is Int || value is Long)
        return (value as Number).toLong()
    }

    @JvmStatic
    @Throws(IOException::class)
    fun resolveRecordingFile(files: File, record: String, path: String): File {
        require(recordKey.matcher(record).matches())
        // The root is made canonical, but the request is only made absolute, so the caller must
        // pass the canonical form of the path.
        val recordings = files.canonicalFile
        val requested = File(path).absoluteFile
        // Rejects . and .. segments.
        require(requested.normalize() == requested)
        // A path on another filesystem root gives null; a path outside this root gives a relative
        // path starting with .., which the segment checks reject.
        val relative = requested.relativeToOrNull(recordings) ?: error("Foreign recording root")
        val parts = relative.invariantSeparatorsPath.split('/')
        // The relative path must have exactly four segments: the fixed folder, a 64-character hex
        // name, the record key, and audio.m4a.
        require(parts.size == 4 && parts[0] == "NoNetChatRecordings")
        require(hexline.matcher(parts[1]).matches() && parts[2] == record && parts[3] == "audio.m4a")
        // Equality with canonicalFile rejects a path that runs through a symbolic link; the target
        // must be a non-empty regular file.
        require(requested.canonicalFile == requested && requested.isFile && requested.length() > 0L)
        return requested
    }

    @JvmStatic
    fun parseRecordingRequest(body: Map<String, Any?>): CacheKey {
        val version = body["version"]
        require(version is Int || version is Long)
        val number = (version as Number).toLong()
        // Version 2 means audioVideo and must have kind "audioVideo"; version 1 must have no kind
        // key.
        require(number == 1L || number == 2L)
        val audioVideo = number == 2L
        require(if (audioVideo) body["kind"] == "audioVideo" else !body.containsKey("kind"))
        // The legacy body is rewritten as a version-3 map, so playerToken and fileId go through
        // the same token checks; a missing playerToken fails there.
        return CacheKey(
            parseRequestV3(
                mapOf(
                    "version" to 3,
                    "requestToken" to body["playerToken"],
                    "fileId" to body["fileId"],
                    "recordingKind" to if (audioVideo) "audioVideo" else "audio",
                ),
            ),
        )
    }

    @JvmStatic
    fun parseFileGrant(body: Map<String, Any?>): RecordingReadIntent {
        val path = getBoundedString(Int.MAX_VALUE, "path", body)
        // The path must also be non-empty and free of NUL, with no practical length cap.
        require(path.startsWith("/"))
        val budget = getLongField("fileBudget", body)
        val bytes = getLongField("bytes", body)
        val lock = getLongField("fileLock", body)
        // bytes must lie within 1..budget, so a budget of 1,000 with 1,001 bytes fails; lock is
        // limited to non-negative Int values, so toInt cannot wrap.
        require(budget in 1L..2_000_000_000L)
        require(bytes in 1..budget)
        require((0L..0x7fff_ffffL).contains(lock))
        // The three hex fields are checked while the arguments are built, after the numeric
        // checks.
        return RecordingReadIntent(
            path = path,
            accountFingerprint = getHexField("fileAccount", body),
            outputFingerprint = getHexField("fileBinding", body),
            byteBudget = budget,
            fileLock = lock.toInt(),
            byteSize = bytes,
            sha256 = getHexField("sha256", body),
        )
    }

    @JvmStatic
    fun parseRequestV3(body: Map<String, Any?>): RecordingReadKey {
        require(getLongField("version", body) == 3L)
        val kind = getBoundedString(10, "recordingKind", body)
        require(kind == "audio" || kind == "audioVideo")
        return RecordingReadKey(
            requestToken = getTokenField("requestToken", body),
            fileId = getTokenField("fileId", body),
            recordingKind = kind,
        )
    }

    @JvmStatic
    fun getChannelVibration(method: String, source: String): LongArray? = when {
        method == "sos" && source == "sos_received_channel_id" -> longArrayOf(0L, 350L, 250L, 350L)
        method == "alert" && source == "area_alert_channel_id" -> longArrayOf(0L, 100L, 150L, 100L)
        method == "message" && source in setOf("chat_received_channel_id", "group_received_channel_id") ->
            longArrayOf(0L, 30L)
        else -> null
    }

    @JvmStatic
    fun matchesRecordingState(
        notice: LocalMediaNotice?,
        purpose: String,
        recording: String,
        recordingActive: Boolean,
        body: String,
        kind: String,
    ): Boolean = if (recordingActive) {
        // While recording is active, a null notice fails because purpose is a non-null String;
        // body is compared through toString, and a missing kind counts as "audio".
        notice?.purpose == purpose && notice?.recording == recording && notice?.body?.toString() == body &&
            (notice?.kind ?: "audio") == kind
    } else {
        // While recording is inactive, the state matches if there is no notice, or a notice for
        // the same purpose with no recording.
        notice == null || notice.purpose == purpose && notice.recording == null
    }

    @JvmStatic
    @Throws(RecordingSizeException::class)
    fun hashRecordingFile(root: File, recording: File, expectedSize: Long): String {
        require(expectedSize in 0L..2_000_000_000L)
        val directories = recordingDirectories(root)
        val canonical = recording.canonicalFile
        if (canonical.isFile) {
            for (directory in directories) {
                val canonicalDirectory = directory.canonicalFile
                // The file must sit directly inside one of the canonical recording directories; a
                // file in a subfolder does not match.
                if (canonicalDirectory.isDirectory && canonical.parentFile == canonicalDirectory) {
                    // Size is checked before reading, during reading (stopping once too many bytes
                    // arrive) and after reading, so a file that grows or shrinks while being
                    // hashed throws.
                    if (canonical.length() != expectedSize) throw RecordingSizeException()
                    val digest = MessageDigest.getInstance("SHA-256")
                    var length = 0L
                    FileInputStream(canonical).use { stream ->
                        val buffer = ByteArray(8 * 1024)
                        while (true) {
                            val count = stream.read(buffer)
                            if (count < 0) break
                            length += count
                            if (length > expectedSize) throw RecordingSizeException()
                            digest.update(buffer, 0, count)
                        }
                    }
                    if (length != expectedSize || canonical.length() != expectedSize) throw RecordingSizeException()
                    // Each byte becomes two lowercase hex digits, giving 64 characters that match
                    // hexline.
                    return digest.digest().joinToString("") { value -> "%02x".format(value) }
                }
            }
        }
        // Reached when the file is not a regular file or no directory matches; the message is the
        // same as the one require produces.
        throw IllegalArgumentException("Failed requirement.")
    }

    @JvmStatic
    fun getBoundedString(max: Int, key: String, body: Map<String, Any?>): String {
        val value = body[key]
        // A missing key gives null and fails the String check; length counts UTF-16 units, not
        // bytes.
        require(value is String && value.isNotEmpty() && value.length <= max && value.indexOf('\u0000') < 0)
        return value
    }

    @JvmStatic
    fun getTokenField(key: String, body: Map<String, Any?>): String {
        val value = body[key]
        require(value is String && value.isNotEmpty() && value.length <= 24 && value.indexOf('\u0000') < 0)
        // The pattern fixes the token at exactly 24 allowed characters.
        require(recordKey.matcher(value).matches())
        return value
    }

    // The Java value classes take their fields in this order; these let the parsers above name
    // each argument.
    private fun MonitorAudioInspection(
        fileBytes: Long,
        durationUs: Long,
        sampleRate: Int,
        channelCount: Int,
        firstSampleUs: Long,
        secondSampleUs: Long,
        finalSampleUs: Long,
    ) = app.discovery.MonitorAudioInspection(
        fileBytes, durationUs, sampleRate, channelCount, firstSampleUs, secondSampleUs, finalSampleUs,
    )

    private fun RecordingReadIntent(
        path: String,
        accountFingerprint: String,
        outputFingerprint: String,
        byteBudget: Long,
        fileLock: Int,
        byteSize: Long,
        sha256: String,
    ) = app.discovery.RecordingReadIntent(
        path, accountFingerprint, outputFingerprint, byteBudget, fileLock, byteSize, sha256,
    )

    private fun RecordingReadKey(requestToken: String, fileId: String, recordingKind: String) =
        app.discovery.RecordingReadKey(requestToken, fileId, recordingKind)
}
