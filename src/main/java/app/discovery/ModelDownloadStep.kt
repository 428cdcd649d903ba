/*
 * Downloads a language model into a temporary file in the cache directory, and then reports the
 * result through the owner's main handler. Step 0 performs the transfer and posts step 1 on
 * success or step 2 on any Exception. Steps 1 and 2 pass true or false to FileDownload.finish.
 * Cancellation is polled before connecting, before reading the response and around every read.
 * Other Throwables post DispatchTask2 and are rethrown.
 */
package app.discovery

import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** Runs one step of a model download: step 0 downloads the file, steps 1 and 2 report success or failure. */
class ModelDownloadStep(
    val task: FileDownload,
    val step: Int) : Runnable {

    override fun run() {
        when (step) {
            0 -> download()
            1 -> FileDownload.finish(task, true)
            else -> FileDownload.finish(task, false)
        }
    }

    private fun download() {
        val file = this.task
        // remaining starts at the expected length and counts down with every read, so the body
        // size is checked while it streams.
        val expectedBytes = file.length; var remaining = expectedBytes; val owner = file.owner; var connection: HttpsURLConnection? = null; var finished = false
        try {
            try {
                check(!file.cancelled)
                val directory = File(owner.context.cacheDir, "translation-models")
                check(directory.isDirectory || directory.mkdirs())
                // The temp file is stored on the task before any network access, so it is recorded
                // even when the connection fails.
                val checksummer = File.createTempFile(".download-", ".part", directory); file.file = checksummer
                // The system property nonetchat.modelHost (host[:port]) points a run at a server on
                // this machine; without it the fixed host is used.
                val host = System.getProperty("nonetchat.modelHost") ?: "models.example"
                val requestedConnection = file.network.openConnection(URL("https://$host/languages/${file.name}")) as HttpsURLConnection
                connection = requestedConnection
                requestedConnection.apply {
                    // Redirects are not followed, so a 3xx reply fails the HTTP_OK check below
                    // instead of being fetched from elsewhere.
                    instanceFollowRedirects = false; useCaches = false; connectTimeout = 15_000; readTimeout = 30_000
                    setRequestProperty("Accept-Encoding", "identity")
                    setRequestProperty("Accept-Language", "*")
                    setRequestProperty("User-Agent", "NoNetChat")
                    setRequestProperty("Cookie", "")
                }
                check(!file.cancelled)
                check(requestedConnection.responseCode == HttpsURLConnection.HTTP_OK)
                val contentEncoding = requestedConnection.contentEncoding
                val advertised = requestedConnection.contentLengthLong
                // Only an unencoded body whose advertised length (if any) matches the expected size is accepted.
                check((contentEncoding == null || contentEncoding.equals("identity", true)) && (advertised < 0 || advertised == expectedBytes))
                requestedConnection.inputStream.use { input ->
                    checksummer.outputStream().use { out ->
                        val bytes = ByteArray(64 * 1024)
                        while (true) {
                            check(!file.cancelled)
                            val read = input.read(bytes); check(!file.cancelled)
                            if (read < 0) break
                            remaining -= read.toLong()
                            // This stops a body that is too long before the extra bytes are
                            // written. For example, with 100 expected bytes, reads of 64 and then
                            // 40 leave -4.
                            check(remaining >= 0)
                            out.write(bytes, 0, read)
                        }
                    }
                }
                // A short body fails here: 90 bytes received out of 100 leaves 10.
                check(remaining == 0L); finished = true
            } finally {
                // disconnect runs on both success and failure, before any result is posted.
                connection?.disconnect()
            }
        } catch (e: Exception) {
            // A failed check throws IllegalStateException, which is an Exception, so every failed
            // check ends up posting step 2.
            owner.mainHandler.post(ModelDownloadStep(file, 2))
            return
        } catch (failure: Throwable) {
            owner.mainHandler.post(DispatchTask2(file, finished, 1))
            throw failure
        }
        owner.mainHandler.post(ModelDownloadStep(file, 1))
    }
}
