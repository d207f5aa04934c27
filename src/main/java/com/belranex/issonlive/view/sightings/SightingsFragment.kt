/*
 * Builds the sightings screen as a fragment whose layout holds a tabbed pager, an alarm bell and a
 * no-location hint. onCreateView inflates the layout, wraps the required child views in a binding,
 * hides map overlays, and wires the pager adapter, bell clicks, page-change callback and location
 * check. onViewCreated then links the tabs to the pager, and onDestroyView drops the binding. The
 * bell's state lives in two shared preferences, one per page, read whenever a page is selected and
 * flipped on each click.
 */
package com.belranex.issonlive.view.sightings

import adapter.SightingsCollectionAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import databinding.FragmentSightingsBinding
import tabs.SightingsTabStrategy
import tracking.AppStateHelper
import tracking.UserLocationManager

class SightingsFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every binding!! in this class assumes
     * that window.
     */
    private var binding: FragmentSightingsBinding? = null
    private lateinit var sightingsCollectionAdapter: SightingsCollectionAdapter
    /**
     * Starts at -1, which matches neither page branch, so bell clicks do nothing until
     * onPageSelected has run.
     */
    private var currentPage: Int = -1

    companion object {
        const val FIRST_TAB_POSITION = 0
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val layout = inflater.inflate(R.layout.fragment_sightings, container, false)

        // Every view of the layout is required; a missing one fails with its resource name.
        fun <T : View> requireChild(id: Int): T =
                layout.findViewById<T>(id)
                        ?: throw NullPointerException(
                                "Missing required view with ID: " + layout.resources.getResourceName(id)
                        )

        val fabMapSelector = requireChild<FloatingActionButton>(R.id.fabMapSelector)
        val alarmButton = requireChild<ImageButton>(R.id.imageButton_AlarmSighting)
        val noLocationImage = requireChild<ImageView>(R.id.imageView_NoLocation)
        val shadowView = requireChild<View>(R.id.shadow_view)
        val pager = requireChild<ViewPager2>(R.id.sightingsPager)
        val tabLayout = requireChild<TabLayout>(R.id.tabLayoutSightings)
        val noLocationText = requireChild<TextView>(R.id.textView_NoLocation)

        // The root must be a ConstraintLayout, or this cast throws ClassCastException.
        binding =
                FragmentSightingsBinding(
                        layout as androidx.constraintlayout.widget.ConstraintLayout,
                        fabMapSelector,
                        alarmButton,
                        noLocationImage,
                        shadowView,
                        pager,
                        tabLayout,
                        noLocationText
                )

        // Sightings shows no map overlays; the activity is updated to match.
        AppStateHelper.showOverlays = false
        AppStateHelper.update(requireActivity())
        (activity as MainActivity).setupTabs()

        sightingsCollectionAdapter = SightingsCollectionAdapter(this)

        binding!!.pager.adapter = sightingsCollectionAdapter

        binding!!.alarmButton.setOnClickListener {
            // Page 0 toggles ALARM_SIGHTING_NIGHT and page 1 toggles ALARM_SIGHTING_DAY, each
            // defaulting to true. The icon reflects the new value: if the stored value was true,
            // it is written as false and the bell-off icon is shown.
            when (currentPage) {
                FIRST_TAB_POSITION -> {
                    val isAlarmActive =
                            ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_NIGHT", true)
                    ISSOnLiveApplication.prefs.edit().putBoolean("ALARM_SIGHTING_NIGHT", !isAlarmActive).apply()
                    binding!!.alarmButton.setImageResource(
                            if (isAlarmActive) R.drawable.ic_bell_off
                            else R.drawable.ic_bell_on
                    )
                }
                FIRST_TAB_POSITION + 1 -> {
                    val isAlarmActive =
                            ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_DAY", true)
                    ISSOnLiveApplication.prefs.edit().putBoolean("ALARM_SIGHTING_DAY", !isAlarmActive).apply()
                    binding!!.alarmButton.setImageResource(
                            if (isAlarmActive) R.drawable.ic_bell_off
                            else R.drawable.ic_bell_on
                    )
                }
            }
        }

        binding!!.pager.registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    // Refreshes currentPage and shows the stored bell state for the selected page,
                    // on when its preference is true. Any position other than 0 or 1 passes
                    // resource 0.
                    override fun onPageSelected(position: Int) {
                        currentPage = position
                        binding!!.alarmButton.setImageResource(
                                when (position) {
                                    FIRST_TAB_POSITION -> {
                                        val isAlarmActive =
                                                ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_NIGHT", true)
                                        if (isAlarmActive) R.drawable.ic_bell_on
                                        else R.drawable.ic_bell_off
                                    }
                                    FIRST_TAB_POSITION + 1 -> {
                                        val isAlarmActive = ISSOnLiveApplication.prefs.getBoolean("ALARM_SIGHTING_DAY", true)
                                        if (isAlarmActive) R.drawable.ic_bell_on
                                        else R.drawable.ic_bell_off
                                    }
                                    else -> 0
                                }
                        )
                    }
                }
        )

        // check the location status when the view is created.
        UserLocationManager.requestUserLocation(requireContext()) { isGranted ->
            if (isGranted != true) {
                // unless the check reported true, show the no-location hint.
                binding!!.noLocationImage.visibility = View.VISIBLE
                binding!!.noLocationText.visibility = View.VISIBLE
            } else if (view != null) {
                // a fix that came later: the hint goes and the pages list the passes for it
                binding!!.noLocationImage.visibility = View.GONE
                binding!!.noLocationText.visibility = View.GONE
                sightingsCollectionAdapter = SightingsCollectionAdapter(this)
                binding!!.pager.adapter = sightingsCollectionAdapter
            }
        }
        // Return the root view of the binding.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the destroyed view hierarchy; any binding!! after this point throws
        // NullPointerException.
        binding = null
    }

    /**
     * Called immediately after [onCreateView] has returned, but before any saved state has been
     * restored in to the view.
     *
     * @param view The View returned by [onCreateView].
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous
     * saved state as given here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tabLayout = binding!!.tabLayout
        val pager = binding!!.pager
        // TabLayoutMediator creates one tab per pager page and lets SightingsTabStrategy configure
        // each tab by position. attach requires the pager to already have an adapter, which
        // onCreateView sets beforehand.
        val tabLayoutMediator = TabLayoutMediator(tabLayout, pager, SightingsTabStrategy(this))
        tabLayoutMediator.attach()

        super.onViewCreated(view, savedInstanceState)
    }
}
