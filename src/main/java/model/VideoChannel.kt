package model

/** One live video channel of the channel list: [url] is its HLS stream, [castUrl] what a Cast receiver plays. */
data class VideoChannel(
    val id: Int,
    val name: String,
    val url: String,
    val castUrl: String,
    val imageUrl: String
)
