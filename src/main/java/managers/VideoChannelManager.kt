package managers

import android.content.Context
import com.belranex.issonlive.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import model.VideoChannel

/** Keeps the channel list and loads one channel at a time, fresh from the server. */
class VideoChannelManager(context: Context) {
    var channels: List<VideoChannel> = emptyList()
        private set
    var onChannelsReady: (() -> Unit)? = null
    var onChannelLoaded: ((VideoChannel?) -> Unit)? = null

    /** The pending [loadChannel], cancelled when playback is lost. */
    var refreshJob: Job? = null
        private set

    init {
        ChannelRepository.url = context.getString(R.string.url_video_channels)
    }

    fun setChannels(list: List<VideoChannel>) {
        channels = list
        onChannelsReady?.invoke()
    }

    /** Reads the list again (a stream's address may change) and gives channel [id], or null when it is not to be had. */
    fun loadChannel(id: Int) {
        refreshJob?.cancel()
        refreshJob = GlobalScope.launch(Dispatchers.Main) {
            val fresh = ChannelRepository.fetchChannels()
            if (fresh != null) channels = fresh
            onChannelLoaded?.invoke(fresh?.find { it.id == id })
        }
    }
}
