package databinding

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

/** The views of layout fragment_sightings, as SightingsFragment looks them up. */
class FragmentSightingsBinding(
    val root: ConstraintLayout,
    val fabMapSelector: FloatingActionButton,
    val alarmButton: ImageButton,
    val noLocationImage: ImageView,
    val shadowView: View,
    val pager: ViewPager2,
    val tabLayout: TabLayout,
    val noLocationText: TextView
)
