/*
 * Builds the settings screen: it inflates the binding, turns off overlays, tells the host activity
 * the view exists, fills each option's summary from the app preferences and attaches click
 * listeners. Each option row gets an OptionsActionListener or an OptionsToggleListener holding
 * this fragment and an integer, so the listener handles the tap. Summaries are filled again in
 * onResume, so values changed elsewhere show when the screen returns. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.belranex.issonlive.view.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import core.FeatureFlags
import core.PurchaseInfo
import databinding.OptionsFragmentBinding
import listeners.OptionsActionListener
import listeners.OptionsToggleListener
import tracking.AppStateHelper
import util.CoordinateFormatter

class OptionsFragment : Fragment() {

    /**
     * Nullable so it can be released in onDestroyView; every access uses !!, so it may only be
     * read while the view exists.
     */
    @JvmField
    var binding: OptionsFragmentBinding? = null

    companion object {
        const val DEFAULT_POSITION = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = OptionsFragmentBinding.inflate(inflater, container, false)
        // The flag is set before update runs so that the state update sees overlays as off.
        AppStateHelper.showOverlays = false
        AppStateHelper.update(requireActivity())
        (activity as MainActivity).onFragmentViewCreated()

        // Filling the summaries here means the rows show values before the first resume.
        refreshSettingsSummaries()

        // Manage features availability and events
        binding!!.optRate.setOnClickListener(OptionsActionListener(this,0))
        // The integers pair with the listener class: action and toggle listeners each take 0 to 4,
        // so the same number picks a different row depending on the class.
        binding!!.optNewFeatures.setOnClickListener(OptionsToggleListener(this,0))

        // The purchase option is always hidden
        if (0 == 0) {
            binding!!.optPurchase.visibility = View.GONE
            binding!!.optPurchaseDivider.visibility = View.GONE
        }

        // Append the purchase details to the purchase option text
        PurchaseInfo.prices?.also {
            // The price is appended only when the map exists and holds an entry for the current
            // product id; otherwise the label keeps its layout text.
            if (it.containsKey(PurchaseInfo.productId)) {
                binding!!.textViewOpPurchaseValue.setText(getString(R.string.opt_purchase_app_detail) + " " + it[PurchaseInfo.productId])
            }
        }

        binding!!.optPurchase.setOnClickListener(OptionsActionListener(this,1))

        binding!!.optEUConsent.visibility = if (FeatureFlags.euConsentAvailable) View.VISIBLE else View.GONE
        // The divider copies the row's visibility so both are shown or hidden together.
        binding!!.optEUConsentDivider.visibility = binding!!.optEUConsent.visibility
        // The EU consent option is always hidden
        if (0 == 0) {
            binding!!.optEUConsent.visibility = View.GONE
            binding!!.optEUConsentDivider.visibility = View.GONE
        }
        binding!!.optEUConsent.setOnClickListener(OptionsToggleListener(this,1))

        binding!!.optManualLocation.setOnClickListener(OptionsActionListener(this,2))
        binding!!.optUnitsSI.setOnClickListener(OptionsToggleListener(this,2))

        binding!!.optMapOrbits.setOnClickListener(OptionsActionListener(this,3))
        binding!!.optDonodisturb.setOnClickListener(OptionsToggleListener(this,3))

        binding!!.optNosoundnotify.setOnClickListener(OptionsActionListener(this,4))
        binding!!.optTheme.setOnClickListener(OptionsToggleListener(this,4))

        return binding!!.root
    }

    /**
     * Load the info messages for each option at the users screen
     */
    fun refreshSettingsSummaries() {
        // Set the app version
        binding!!.textViewVersionApp.text = "5.0.5"

        // Refresh APP actual info
        binding!!.textViewOpManualLocationValue.text = if (!ISSOnLiveApplication.prefs().getBoolean("LOCATION_MANUAL", false)) {
            getString(R.string.status_disabled)
        } else {
            // Latitude is formatted with flag 0 and longitude with flag 1, and the two results are
            // joined with a space after the enabled label.
            getString(R.string.status_enabled) + ": " +  CoordinateFormatter.format(
                ISSOnLiveApplication.prefs().getFloat("LOCATION_LATITUDE", 0.0f), 0) + " " +
                CoordinateFormatter.format(
                    ISSOnLiveApplication.prefs().getFloat("LOCATION_LONGITUDE", 0.0f), 1)
        }

        val siEntries = resources.getStringArray(R.array.si_units_entries)

        val siValues = resources.getStringArray(R.array.si_units_values)

        // The stored value, defaulting to "Km", is looked up in the values array, and its position
        // picks the label from the entries array, so both arrays must keep the same order.
        val selectedSIindex = siValues.indexOf(ISSOnLiveApplication.prefs().getString("UNITS_INSI", "Km"))

        binding!!.textViewOpMeasuresValue.text = siEntries[selectedSIindex]


        // Defaults to 1 when no orbit count is stored.
        binding!!.textViewOpOrbitsValue.text =
            ISSOnLiveApplication.prefs().getInt("MAP_NUM_ORBITS", 1).toString()


        binding!!.textViewOpDisturbValue.text = if (ISSOnLiveApplication.prefs().getBoolean("DND", false)) {
            // With the default times this reads as the enabled label plus ": 23:30 - 08:00"; %02d
            // pads single digits with a leading zero.
            getString(R.string.status_enabled) + String.format(": %02d:%02d - %02d:%02d",
                ISSOnLiveApplication.prefs().getInt(
                    "DND_FROM_HOUR",
                    23
                ),
                ISSOnLiveApplication.prefs().getInt(
                    "DND_FROM_MINUTE",
                    30
                ),
                ISSOnLiveApplication.prefs().getInt(
                    "DND_UNTIL_HOUR",
                    8
                ),
                ISSOnLiveApplication.prefs().getInt(
                    "DND_UNTIL_MINUTE",
                    0
                )
            )
        } else {
            getString(R.string.status_disabled)
        }

        binding!!.textViewOpSilenceValue.text =  if (ISSOnLiveApplication.prefs().getBoolean("NOTIFY_NO_SOUND", false)) {
            getString(R.string.status_enabled)
        } else {
            getString(R.string.status_disabled)
        }

        val themeEntries = resources.getStringArray(R.array.themes_entries)

        val themeValues = resources.getStringArray(R.array.themes_values)

        // Same lookup as the units: the stored value, defaulting to "Auto", gives the position of
        // the label in the entries array.
        val selectedThemeIndex = themeValues.indexOf(ISSOnLiveApplication.prefs().getString("NIGHTDAY_THEME", "Auto"))

        binding!!.textViewOpThemeValue.text = themeEntries[selectedThemeIndex]
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // refreshSettingsSummaries must not run after this line, because it dereferences the
        // binding with !!.
        binding = null
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, so changes made by the listeners'
        // screens are shown.
        refreshSettingsSummaries()
    }

}
