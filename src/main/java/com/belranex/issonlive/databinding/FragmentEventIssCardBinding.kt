/*
 * Holds the ISS card layout's root and four of its views as fields, each found once by id. Callers
 * reach the views through these fields instead of looking them up again. inflate creates the views
 * and hands the root to bind, which is the only caller of the private constructor.
 */
package com.belranex.issonlive.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.belranex.issonlive.R

/** View binding of res/layout/fragment_event_iss_card.xml. */
class FragmentEventIssCardBinding private constructor(
    @JvmField val root: LinearLayout,
    @JvmField val imageButtonSunriseNotify: ImageButton,
    @JvmField val imageButtonSunsetNotify: ImageButton,
    @JvmField val textViewNextTimeSunsetSighting: TextView,
    @JvmField val textViewNextTimesunriseSighting: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEventIssCardBinding {
            // The layout is always inflated unattached. With attach set to true, LayoutInflater
            // would return the parent rather than the new root that bind needs. The parent still
            // supplies the root's layout params.
            val root = inflater.inflate(R.layout.fragment_event_iss_card, parent, false)
            // Passing attachToParent as true with a null parent throws here.
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View) = FragmentEventIssCardBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.imageButton_SunriseNotify)!!,
            rootView.findViewById(R.id.imageButton_SunsetNotify)!!,
            rootView.findViewById(R.id.textView_NextTimeSunsetSighting)!!,
            rootView.findViewById(R.id.textView_NextTimesunriseSighting)!!,
        )
    }
}
