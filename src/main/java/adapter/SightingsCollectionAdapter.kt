package adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.belranex.issonlive.view.sightings.SightingsPageFragment

/** The two Sightings pages: the coming visible passes (night), then all coming passes (day). */
class SightingsCollectionAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int) = SightingsPageFragment.newInstance(night = position == 0)
}
