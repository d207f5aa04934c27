/*
 * Builds one event card purely from its fragment arguments. The start time is parsed as wall time
 * in the event's zone and shown in the device's zone. The image is downloaded on a worker thread
 * and handed back to the view's UI thread.
 */
package events

import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belranex.issonlive.R
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.concurrent.thread

/**
 * One event's card: its image (downloaded from pImg), its start (pTime, "yyyy-MM-dd HH:mm:ss" in the
 * zone pZone) shown in the user's zone, and its text (pText).
 */
class EventItemFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_event_item, container, false)
        val args = requireArguments()
        val time = args.getString("pTime", "")
        val timeView = view.findViewById<TextView>(R.id.textView_EventTime)!!
        // An empty pTime (also the default when the key is absent) hides the row. Otherwise, for
        // example, 18:00 in a zone two hours ahead of UTC becomes 16:00 UTC, which formatDateTime
        // then shows locally with weekday, date and time.
        if (time.isEmpty()) timeView.visibility = View.GONE
        else timeView.text = DateUtils.formatDateTime(context, SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone(args.getString("pZone")) }.parse(time)!!.time,
            DateUtils.FORMAT_SHOW_WEEKDAY or DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_TIME)
        view.findViewById<TextView>(R.id.textView_EventText)!!.text = args.getString("pText")
        val image = view.findViewById<ImageView>(R.id.imageView_Event)!!
        val img = args.getString("pImg", "")
        if (img.isNotEmpty()) thread {
            // A failed download or an undecodable stream yields null rather than an exception, and
            // setImageBitmap(null) leaves the view empty. The result goes through post because
            // views may only be touched on the UI thread.
            val bitmap = try { URL(img).openStream().use { BitmapFactory.decodeStream(it) } } catch (e: Exception) { null }
            image.post { image.setImageBitmap(bitmap) }
        }
        return view
    }
}
