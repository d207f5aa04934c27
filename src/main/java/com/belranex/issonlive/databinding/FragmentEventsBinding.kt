/*
 * Wraps the events screen's scroll root and six views inside it. inflate builds the view tree, and
 * bind looks each view up by id. A binding exists only once bind has found every one of them.
 */
package com.belranex.issonlive.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentContainerView
import com.belranex.issonlive.R

/** View binding of res/layout/fragment_events.xml. */
class FragmentEventsBinding private constructor(
    @JvmField val root: ScrollView,
    @JvmField val buttonTranslate: Button,
    @JvmField val imageButtonSpecialEventsNotify: ImageButton,
    @JvmField val imageViewNoEvents: ImageView,
    @JvmField val issCard: FragmentContainerView,
    @JvmField val scrollLayout: LinearLayout,
    @JvmField val textViewNoEvents: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentEventsBinding {
            val root = inflater.inflate(R.layout.fragment_events, parent, false)
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        /**
         * The arguments are positional and must follow the constructor's order. Each findViewById
         * takes its type from its parameter. A view of another class under that id fails with
         * ClassCastException, and a missing id fails at the !! with NullPointerException. Both
         * failures happen here at bind, not at first use.
         */
        @JvmStatic
        fun bind(rootView: View) = FragmentEventsBinding(
            rootView as ScrollView,
            rootView.findViewById(R.id.button_Translate)!!,
            rootView.findViewById(R.id.imageButton_SpecialEventsNotify)!!,
            rootView.findViewById(R.id.imageView_NoEvents)!!,
            rootView.findViewById(R.id.issCard)!!,
            rootView.findViewById(R.id.scrollLayout)!!,
            rootView.findViewById(R.id.textView_NoEvents)!!,
        )
    }
}
