/*
 * Exposes the live screen's linear root and the views of its map panel, telemetry grid, next-event
 * row and video area as fields. These include two fragment containers, mapView and
 * videoViewFragment. The detail items clouds, daynight, horizon, orbits and telemetry each come as
 * three parallel fields: an ImageView, a TextView and an Active view. The map types standard,
 * satellite and relieve follow the same pattern. inflate builds the tree, and bind looks every
 * view up by id before the private constructor runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import com.belranex.issonlive.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

/** View binding of res/layout/live.xml. */
class LiveBinding private constructor(
    @JvmField val root: LinearLayout,
    @JvmField val closeMappanel: View,
    @JvmField val closeMappanel2: TextView,
    @JvmField val fabFullscreenMap: ExtendedFloatingActionButton,
    @JvmField val fabLocationToISS: FloatingActionButton,
    @JvmField val fabLocationToUser: FloatingActionButton,
    @JvmField val fabMapLock: FloatingActionButton,
    @JvmField val fabMapSelector: ExtendedFloatingActionButton,
    @JvmField val fragmentHomeContainer: FrameLayout,
    @JvmField val gridTelemetry: GridLayout,
    @JvmField val imageViewDetailclouds: ImageView,
    @JvmField val imageViewDetaildaynight: ImageView,
    @JvmField val imageViewDetailhorizon: ImageView,
    @JvmField val imageViewDetailorbits: ImageView,
    @JvmField val imageViewDetailtelemetry: ImageView,
    @JvmField val imageViewMaprelieve: ImageView,
    @JvmField val imageViewMapsatellite: ImageView,
    @JvmField val imageViewMapstandard: ImageView,
    @JvmField val imageViewNextEvent: ImageView,
    @JvmField val layoutNextEvent: LinearLayout,
    @JvmField val layoutVideo: ConstraintLayout,
    @JvmField val liveLayout: LinearLayout,
    @JvmField val mapPanel: LinearLayout,
    @JvmField val mapView: FragmentContainerView,
    @JvmField val textViewDetailclouds: TextView,
    @JvmField val textViewDetaildaynight: TextView,
    @JvmField val textViewDetailhorizon: TextView,
    @JvmField val textViewDetailorbits: TextView,
    @JvmField val textViewDetailtelemetry: TextView,
    @JvmField val textViewMaprelieve: TextView,
    @JvmField val textViewMapsatellite: TextView,
    @JvmField val textViewMapstandard: TextView,
    @JvmField val textViewNextEvent: TextView,
    @JvmField val textviewTelemetryAlt: TextView,
    @JvmField val textviewTelemetryLat: TextView,
    @JvmField val textviewTelemetryLon: TextView,
    @JvmField val textviewTelemetrySpd: TextView,
    @JvmField val videoViewFragment: FragmentContainerView,
    @JvmField val viewDetailcloudsActive: View,
    @JvmField val viewDetaildaynightActive: View,
    @JvmField val viewDetailhorizonActive: View,
    @JvmField val viewDetailorbitsActive: View,
    @JvmField val viewDetailtelemetryActive: View,
    @JvmField val viewMaprelieveActive: View,
    @JvmField val viewMapsatelliteActive: View,
    @JvmField val viewMapstandardActive: View,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): LiveBinding {
            // The root is inflated unattached even when the caller asks for attachment.
            // LayoutInflater returns the parent when attaching, and bind must receive the live
            // layout's own root. The parent argument still lets the inflater build the root's
            // layout params.
            val root = inflater.inflate(R.layout.live, parent, false)
            // Attaching needs a parent: attachToParent true with a null parent throws
            // NullPointerException at the !! before anything is added.
            if (attachToParent) parent!!.addView(root)
            // The binding is built from the root in both cases, so an attached and an unattached
            // binding hold the same views.
            return bind(root)
        }

        /**
         * The arguments fill the constructor strictly by position, so adding or removing a field
         * means changing both lists at the same place. After the cast on the first argument,
         * rootView is smart-cast to LinearLayout, so it is passed straight in as liveLayout. root
         * and liveLayout are therefore the same object, and no lookup runs for that id. Every
         * other argument must exist under its id with the class of its parameter. Otherwise bind
         * stops at the first gap, with NullPointerException from the !! or ClassCastException from
         * the inferred type.
         */
        @JvmStatic
        fun bind(rootView: View) = LiveBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.closeMappanel)!!,
            rootView.findViewById(R.id.closeMappanel2)!!,
            rootView.findViewById(R.id.fabFullscreenMap)!!,
            rootView.findViewById(R.id.fabLocationToISS)!!,
            rootView.findViewById(R.id.fabLocationToUser)!!,
            rootView.findViewById(R.id.fabMapLock)!!,
            rootView.findViewById(R.id.fabMapSelector)!!,
            rootView.findViewById(R.id.fragmentHomeContainer)!!,
            rootView.findViewById(R.id.gridTelemetry)!!,
            rootView.findViewById(R.id.imageViewDetailclouds)!!,
            rootView.findViewById(R.id.imageViewDetaildaynight)!!,
            rootView.findViewById(R.id.imageViewDetailhorizon)!!,
            rootView.findViewById(R.id.imageViewDetailorbits)!!,
            rootView.findViewById(R.id.imageViewDetailtelemetry)!!,
            rootView.findViewById(R.id.imageViewMaprelieve)!!,
            rootView.findViewById(R.id.imageViewMapsatellite)!!,
            rootView.findViewById(R.id.imageViewMapstandard)!!,
            rootView.findViewById(R.id.imageViewNextEvent)!!,
            rootView.findViewById(R.id.layoutNextEvent)!!,
            rootView.findViewById(R.id.layoutVideo)!!,
            rootView,
            rootView.findViewById(R.id.mapPanel)!!,
            rootView.findViewById(R.id.mapView)!!,
            rootView.findViewById(R.id.textViewDetailclouds)!!,
            rootView.findViewById(R.id.textViewDetaildaynight)!!,
            rootView.findViewById(R.id.textViewDetailhorizon)!!,
            rootView.findViewById(R.id.textViewDetailorbits)!!,
            rootView.findViewById(R.id.textViewDetailtelemetry)!!,
            rootView.findViewById(R.id.textViewMaprelieve)!!,
            rootView.findViewById(R.id.textViewMapsatellite)!!,
            rootView.findViewById(R.id.textViewMapstandard)!!,
            rootView.findViewById(R.id.textViewNextEvent)!!,
            rootView.findViewById(R.id.textviewTelemetryAlt)!!,
            rootView.findViewById(R.id.textviewTelemetryLat)!!,
            rootView.findViewById(R.id.textviewTelemetryLon)!!,
            rootView.findViewById(R.id.textviewTelemetrySpd)!!,
            rootView.findViewById(R.id.videoViewFragment)!!,
            rootView.findViewById(R.id.viewDetailcloudsActive)!!,
            rootView.findViewById(R.id.viewDetaildaynightActive)!!,
            rootView.findViewById(R.id.viewDetailhorizonActive)!!,
            rootView.findViewById(R.id.viewDetailorbitsActive)!!,
            rootView.findViewById(R.id.viewDetailtelemetryActive)!!,
            rootView.findViewById(R.id.viewMaprelieveActive)!!,
            rootView.findViewById(R.id.viewMapsatelliteActive)!!,
            rootView.findViewById(R.id.viewMapstandardActive)!!,
        )
    }
}
