/*
 * Handles the fullscreen, record and channel buttons under the video, chosen by index n. Each acts
 * on the VideoFragment's state: the static fullscreen flag, the recorder, the channel manager and
 * the stored channel id.
 */
package listeners

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.view.video.VideoFragment
import utils.TimeUtils

/** The video's buttons by index: 0 fullscreen, 1 start recording, 2 channel selector. */
class VideoFragmentClickListener(private val fragment: VideoFragment, private val n: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (n) {
            0 -> {
                // The flag lives on VideoFragment's companion, so it outlives any single fragment
                // instance.
                VideoFragment.isFullscreen = !VideoFragment.isFullscreen
                // the section that holds the video lays itself out again for the flag
                fragment.parentFragment?.onConfigurationChanged(fragment.resources.configuration)
            }
            1 -> startRecording()
            2 -> chooseChannel()
        }
    }

    private fun startRecording() {
        // Nothing starts without a selected channel or, on older Android, the storage grant. The
        // recorder gets the channel's stream url, the record button swaps for stop, and the
        // counter starts from a formatted zero.
        val channel = fragment.selectedChannel ?: return
        if (!storageReady(fragment)) return
        fragment.videoRecorder?.start(channel.url)
        val binding = fragment.binding
        binding.progressBarCaptureVideo.visibility = View.GONE
        binding.imageButtonCaptureVideo.visibility = View.GONE
        binding.imageButtonCaptureVideoStop.visibility = View.VISIBLE
        binding.textViewCaptureCounter.visibility = View.VISIBLE
        binding.textViewCaptureCounter.text = TimeUtils.formatDuration(fragment.requireContext(), 0)
    }

    private fun chooseChannel() {
        val channels = fragment.videoChannelManager.channels
        AlertDialog.Builder(fragment.requireContext())
            .setTitle(R.string.video_channels)
            .setItems(channels.map { it.name }.toTypedArray()) { _, i ->
                ISSOnLiveApplication.getPreferences().putInt("VIDEO_SELECTED_ID", channels[i].id)
                // The chosen id is stored first, then playback starts. Index i maps back to
                // channels because the names were listed from the same list in the same order.
                fragment.playSelectedChannel()
            }
            .show()
    }
}
