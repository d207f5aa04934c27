package tabs

import androidx.fragment.app.Fragment
import com.belranex.issonlive.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/** Names the Sightings tabs: the night sightings first, then the day passes. */
class SightingsTabStrategy(private val fragment: Fragment) : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        tab.text = fragment.getString(if (position == 0) R.string.sightings_tab_night else R.string.sightings_tab_day)
    }
}
