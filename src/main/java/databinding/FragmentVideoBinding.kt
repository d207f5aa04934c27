/*
 * Gives the video screen's frame root and fourteen views inside it as fields. Among them are the
 * player view, the media route button, the capture and fullscreen buttons, the capture progress
 * bar and the capture counter. inflate creates the tree, and bind finds each view by id. bind is
 * the only caller of the private constructor, so every field is set before any caller sees the
 * binding.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.belranex.issonlive.R
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/** View binding of res/layout/fragment_video.xml. */
class FragmentVideoBinding private constructor(
    @JvmField val root: FrameLayout,
    @JvmField val fabChannelSelector: ExtendedFloatingActionButton,
    @JvmField val flashPanel: View,
    @JvmField val imageButtonCaptureImage: Button,
    @JvmField val imageButtonCaptureVideo: Button,
    @JvmField val imageButtonCaptureVideoStop: Button,
    @JvmField val imageButtonFullscreen: Button,
    @JvmField val layoutGroup: LinearLayout,
    @JvmField val mediaRouteButton: MediaRouteButton,
    @JvmField val playerView: PlayerView,
    @JvmField val progressBar: ProgressBar,
    @JvmField val progressBarCaptureVideo: ProgressBar,
    @JvmField val textViewCaptureCounter: TextView,
    @JvmField val textViewChannel: TextView,
    @JvmField val textViewMsg: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentVideoBinding {
            // The layout is inflated with attach set to false, because with true the inflater
            // returns the parent instead of the root that bind needs. The root is then added by
            // hand on the next line.
            val root = inflater.inflate(R.layout.fragment_video, parent, false)
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        /**
         * The four capture and fullscreen fields are typed Button, so the views at those ids must
         * be Button or a subclass of it. bind throws on the first id that is missing (at the !!)
         * or that holds a view of another class.
         */
        @JvmStatic
        fun bind(rootView: View) = FragmentVideoBinding(
            rootView as FrameLayout,
            rootView.findViewById(R.id.fabChannelSelector)!!,
            rootView.findViewById(R.id.flashPanel)!!,
            rootView.findViewById(R.id.imageButtonCaptureImage)!!,
            rootView.findViewById(R.id.imageButtonCaptureVideo)!!,
            rootView.findViewById(R.id.imageButtonCaptureVideoStop)!!,
            rootView.findViewById(R.id.imageButtonFullscreen)!!,
            rootView.findViewById(R.id.layoutGroup)!!,
            rootView.findViewById(R.id.mediaRouteButton)!!,
            rootView.findViewById(R.id.playerView)!!,
            rootView.findViewById(R.id.progressBar)!!,
            rootView.findViewById(R.id.progressBarCaptureVideo)!!,
            rootView.findViewById(R.id.textViewCaptureCounter)!!,
            rootView.findViewById(R.id.textViewChannel)!!,
            rootView.findViewById(R.id.textViewMsg)!!,
        )
    }
}
