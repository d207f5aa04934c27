package com.belranex.issonlive.components

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Records a live HLS stream to a file: follows its playlist (the first variant of a master
 * playlist) and appends each new segment's bytes until stopped. Status and the seconds recorded
 * are reported on the main thread.
 */
class VideoRecorder(private val context: Context) {

    /** In VideoFragment, STARTING and STOPPING show the busy spinner, RECORDING keeps the recording controls, the others the idle ones. */
    enum class Status { IDLE, STARTING, RECORDING, STOPPING, FAILED }

    var onStatusChanged: ((Status) -> Unit)? = null
    var onTimeChanged: ((Long) -> Unit)? = null

    @Volatile var status = Status.IDLE
        private set
    var file: File? = null
        private set

    @Volatile private var stopping = false
    private var seconds = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val tick = object : Runnable {
        override fun run() {
            if (status != Status.RECORDING) return
            onTimeChanged?.invoke(++seconds)
            handler.postDelayed(this, 1000)
        }
    }

    /** Starts recording [url] into a new file of the movies folder; the caller then shows the recording controls. */
    fun start(url: String) {
        if (status == Status.STARTING || status == Status.RECORDING || status == Status.STOPPING) return
        val output = File(storageDir(context, Environment.DIRECTORY_MOVIES), "ISS_${System.currentTimeMillis()}.ts")
        file = output
        stopping = false
        seconds = 0
        setStatus(Status.STARTING)
        thread { record(url, output) }
    }

    fun stop() {
        if (status != Status.STARTING && status != Status.RECORDING) return
        stopping = true
        handler.removeCallbacks(tick)
        setStatus(Status.STOPPING)
    }

    private fun record(url: String, output: File) {
        val done = HashSet<String>()
        var playlist = URL(url)
        val ok = try {
            FileOutputStream(output).use { out ->
                while (!stopping) {
                    val lines = read(playlist).toString(Charsets.UTF_8).lines()
                    val variant = lines.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") }
                    if (variant >= 0) {
                        playlist = URL(playlist, lines[variant + 1].trim())
                        continue
                    }
                    for (line in lines.map { it.trim() }) {
                        if (line.isEmpty() || line.startsWith("#") || !done.add(line) || stopping) continue
                        out.write(read(URL(playlist, line)))
                    }
                    if (status == Status.STARTING) handler.post { started() }
                    if (lines.contains("#EXT-X-ENDLIST")) break
                    // a live playlist gets its next segment about once per target duration
                    val wait = lines.firstOrNull { it.startsWith("#EXT-X-TARGETDURATION:") }
                        ?.substringAfter(':')?.trim()?.toLongOrNull() ?: 2
                    for (i in 0 until wait * 10) if (!stopping) Thread.sleep(100)
                }
            }
            true
        } catch (e: Exception) {
            false
        }
        handler.post {
            handler.removeCallbacks(tick)
            setStatus(if (ok || stopping) Status.IDLE else Status.FAILED)
        }
    }

    private fun started() {
        if (status != Status.STARTING) return
        setStatus(Status.RECORDING)
        handler.postDelayed(tick, 1000)
    }

    private fun read(url: URL): ByteArray {
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 8000
        connection.readTimeout = 8000
        return connection.inputStream.use { it.readBytes() }
    }

    private fun setStatus(value: Status) {
        status = value
        onStatusChanged?.invoke(value)
    }

    companion object {
        /** Where captures go: the shared folder up to Android 9 (it needs the storage permission), the app's own after. */
        fun storageDir(context: Context, type: String): File =
            (if (Build.VERSION.SDK_INT <= 28) Environment.getExternalStoragePublicDirectory(type)
            else context.getExternalFilesDir(type) ?: File(context.filesDir, type)).apply { mkdirs() }
    }
}
