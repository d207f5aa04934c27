/*
 * Binds the options screen's scroll root and twenty views inside it. There are ten option rows
 * typed LinearLayout, the two divider Views for the EU consent and purchase rows, and eight
 * TextViews. Seven of those TextViews show option values and one shows the app version. inflate
 * creates the tree, and bind resolves each view by id before the private constructor runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.belranex.issonlive.R

/** View binding of res/layout/options_fragment.xml. */
class OptionsFragmentBinding private constructor(
    @JvmField val root: ScrollView,
    @JvmField val optDonodisturb: LinearLayout,
    @JvmField val optEUConsent: LinearLayout,
    @JvmField val optEUConsentDivider: View,
    @JvmField val optManualLocation: LinearLayout,
    @JvmField val optMapOrbits: LinearLayout,
    @JvmField val optNewFeatures: LinearLayout,
    @JvmField val optNosoundnotify: LinearLayout,
    @JvmField val optPurchase: LinearLayout,
    @JvmField val optPurchaseDivider: View,
    @JvmField val optRate: LinearLayout,
    @JvmField val optTheme: LinearLayout,
    @JvmField val optUnitsSI: LinearLayout,
    @JvmField val textViewOpDisturbValue: TextView,
    @JvmField val textViewOpManualLocationValue: TextView,
    @JvmField val textViewOpMeasuresValue: TextView,
    @JvmField val textViewOpOrbitsValue: TextView,
    @JvmField val textViewOpPurchaseValue: TextView,
    @JvmField val textViewOpSilenceValue: TextView,
    @JvmField val textViewOpThemeValue: TextView,
    @JvmField val textViewVersionApp: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): OptionsFragmentBinding {
            // The layout is inflated unattached, because attaching would make the inflater return
            // the parent rather than the root that bind needs.
            val root = inflater.inflate(R.layout.options_fragment, parent, false)
            // The root is added by hand only on request, and a null parent with attachToParent
            // true throws here.
            if (attachToParent) parent!!.addView(root)
            return bind(root)
        }

        /**
         * The arguments map to the constructor by position. bind requires every listed view to be
         * in the layout, including the EU consent and purchase rows and their dividers, whatever a
         * caller then does with them. A missing id throws at its !!, and a view of another class
         * throws ClassCastException, both while binding.
         */
        @JvmStatic
        fun bind(rootView: View) = OptionsFragmentBinding(
            rootView as ScrollView,
            rootView.findViewById(R.id.optDonodisturb)!!,
            rootView.findViewById(R.id.optEUConsent)!!,
            rootView.findViewById(R.id.optEUConsentDivider)!!,
            rootView.findViewById(R.id.optManualLocation)!!,
            rootView.findViewById(R.id.optMapOrbits)!!,
            rootView.findViewById(R.id.optNewFeatures)!!,
            rootView.findViewById(R.id.optNosoundnotify)!!,
            rootView.findViewById(R.id.optPurchase)!!,
            rootView.findViewById(R.id.optPurchaseDivider)!!,
            rootView.findViewById(R.id.optRate)!!,
            rootView.findViewById(R.id.optTheme)!!,
            rootView.findViewById(R.id.optUnitsSI)!!,
            rootView.findViewById(R.id.textViewOpDisturbValue)!!,
            rootView.findViewById(R.id.textViewOpManualLocationValue)!!,
            rootView.findViewById(R.id.textViewOpMeasuresValue)!!,
            rootView.findViewById(R.id.textViewOpOrbitsValue)!!,
            rootView.findViewById(R.id.textViewOpPurchaseValue)!!,
            rootView.findViewById(R.id.textViewOpSilenceValue)!!,
            rootView.findViewById(R.id.textViewOpThemeValue)!!,
            rootView.findViewById(R.id.textViewVersionApp)!!,
        )
    }
}
