/*
 * Handles the capture and stop-recording buttons under the video. A capture saves the frame now on
 * screen as a PNG, flashes the panel and posts a notification whose Delete action broadcasts the
 * file's path. Both capturing and recording must pass storageReady before writing.
 */
package listeners

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Environment
import android.view.TextureView
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.belranex.issonlive.R
import com.belranex.issonlive.components.Notifications
import com.belranex.issonlive.components.VideoRecorder
import com.belranex.issonlive.view.video.VideoFragment
import java.io.File

/** The video's buttons by index: 0 capture image, 1 stop recording. */
class VideoFragmentButtonListener(private val fragment: VideoFragment, private val n: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (n) {
            0 -> captureImage()
            1 -> fragment.videoRecorder?.stop()
        }
    }

    /** Saves the frame shown now, flashes, and posts notification 113, whose Delete deletes the image. */
    private fun captureImage() {
        if (!storageReady(fragment)) return
        val context = fragment.requireContext()
        val view = fragment.binding.playerView
        // A TextureView returns its current frame directly. Otherwise the whole player view is
        // drawn into a new ARGB bitmap of its own width and height.
        val frame = (view.videoSurfaceView as? TextureView)?.bitmap
            ?: Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Putting the current time in ms in the name keeps captures apart unless two fall in the
        // same millisecond.
        val file = File(VideoRecorder.storageDir(context, Environment.DIRECTORY_PICTURES), "ISS_${System.currentTimeMillis()}.png")
        file.outputStream().use { frame.compress(Bitmap.CompressFormat.PNG, 100, it) }
        fragment.flashController?.flash()

        // The request code 113 with FLAG_UPDATE_CURRENT, together with notification id 113, means
        // each new capture replaces the previous notification and its Delete target.
        val delete = Intent(context, Notifications::class.java).putExtra("imageFile", file.absolutePath)
        val notification = NotificationCompat.Builder(context, "ISSNotificationChannel")
            .setSmallIcon(R.drawable.ic_stat_capture)
            .setContentTitle(context.getString(R.string.capture_saved))
            .setContentText(file.name)
            .setLargeIcon(frame)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(frame))
            .addAction(0, context.getString(R.string.capture_delete), PendingIntent.getBroadcast(context, 113, delete,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .build()
        NotificationManagerCompat.from(context).notify(113, notification)
    }
}

/** Up to Android 9 captures go to the shared folders, which need the storage permission: asks for it when missing. */
internal fun storageReady(fragment: VideoFragment): Boolean {
    // Above API 28 no check is made. On older versions a missing grant starts the fragment's
    // permission request and returns false, so the caller stops and the button must be tapped
    // again.
    if (Build.VERSION.SDK_INT > 28 || ContextCompat.checkSelfPermission(fragment.requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return true
    fragment.requestStoragePermission()
    return false
}
