/*
 * Drives the live tracking screen: a map that follows the ISS, a settings panel for map type and
 * overlays, a map-lock FAB menu, and a video area whose layout changes with orientation and
 * fullscreen. onCreateView builds the binding and tracker and asks for the map. onMapReady then
 * creates the IssMapManager, applies stored preferences and wires every button. While resumed, two
 * main-thread handlers poll: one each second for position, telemetry and camera lock, and one
 * every ten seconds to refresh the map manager; onPause removes both. Map settings live in the
 * application preferences, so each toggle writes a key and then re-reads all of them to repaint
 * the panel.
 */
package com.belranex.issonlive.view.live

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.MainActivity
import com.belranex.issonlive.R
import com.belranex.issonlive.view.video.VideoFragment
import databinding.LiveBinding
import nextevent.NextEventHelper
import tracking.AppStateHelper
import tracking.IssMapManager
import tracking.OrbitCalculator
import tracking.PoliSatTracker
import tracking.UserLocationManager
import util.CoordinateFormatter

/**
 * Acts as its own map-ready and marker-click listener, so mMap and issMapManager exist only after
 * onMapReady has run.
 */
class LiveFragment : Fragment(),
    OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    companion object {
        @JvmField
        val DEFAULT_STATE = 0
    }

    /**
     * True while the ISS and user lock buttons are shown; toggleFabMenu flips it after switching
     * their visibility and animations.
     */
    private var isFabOpen: Boolean = false
    private var nextEventHelper: NextEventHelper? = null
    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private var _binding: LiveBinding? = null
    /**
     * Throws if read outside that window, so delayed work that may outlive the view reads _binding
     * instead.
     */
    private val binding get() = _binding!!

    private lateinit var mapFragment: SupportMapFragment
    /**
     * Assigned in onMapReady; code that can run before that checks isInitialized first.
     */
    private lateinit var mMap: GoogleMap
    /**
     * Created in onCreateView before getMapAsync, so onMapReady can read its position without a
     * check.
     */
    private lateinit var mPoliSat: PoliSatTracker
    private var issMapManager: IssMapManager? = null

    /**
     * Refreshed from the UNITS_INSI preference in updateMapDetails and read on every telemetry
     * tick.
     */
    private var isMetric = true

    /**
     * Both handlers run on the main looper, so their runnables may touch views directly.
     */
    private val positionHandler = Handler(Looper.getMainLooper())
    private val issHandler = Handler(Looper.getMainLooper())

    /**
     * Loaded on first use, which needs an attached context; only toggleFabMenu uses these four
     * animations.
     */
    private val rotateOpen: Animation by lazy {
        AnimationUtils.loadAnimation(
            context,
            R.anim.rotate_open_anim
        )
    }
    private val rotateClose: Animation by lazy {
        AnimationUtils.loadAnimation(
            context,
            R.anim.rotate_close_anim
        )
    }
    private val fromBottom: Animation by lazy {
        AnimationUtils.loadAnimation(
            context,
            R.anim.from_bottom_anim
        )
    }
    private val toBottom: Animation by lazy {
        AnimationUtils.loadAnimation(
            context,
            R.anim.to_bottom_anim
        )
    }

    /**
     * Reschedules itself every 1000 ms for as long as it stays posted, whether or not the tracker
     * is ready; only removeCallbacks in onPause ends the loop.
     */
    private val positionUpdater: Runnable = object : Runnable {
        override fun run() {
            if (this@LiveFragment::mPoliSat.isInitialized) {
                // Altitude and speed arrive in km and km/s; in imperial mode they are multiplied
                // by 0.62137, so an altitude of 420 km shows as 260.98 mi.
                val pos = mPoliSat.getPosition()
                issMapManager?.updateSatPosition(LatLng(pos.latitude, pos.longitude))
                binding.textviewTelemetryLat.text = CoordinateFormatter.format(pos.latitude, 0)
                binding.textviewTelemetryLon.text = CoordinateFormatter.format(pos.longitude, 1)
                // Show the altitude in km or miles
                binding.textviewTelemetryAlt.text = String.format(
                    "%.2f",
                    if (isMetric) pos.altitude else pos.altitude * 0.62137
                ) + if (isMetric) " km" else " mi"

                // show the vehicle's current speed
                binding.textviewTelemetrySpd.text = String.format(
                    "%.2f",
                    if (isMetric) pos.speed else pos.speed * 0.62137
                ) + if (isMetric) " km/s" else " mi/s"
                // Read on each tick, so a lock change made elsewhere takes effect within a second
                // without restarting the loop.
                val mapLockType = ISSOnLiveApplication.getPreferences().getString("MAP_LOCK", "ISS")

                // If map lock on ISS center map on ISS position
                if (mapLockType == "ISS") {
                    // Only the ISS lock follows the station here; a USER lock is applied once by
                    // setMapLock and is not re-centred by this loop.
                    if (this@LiveFragment::mMap.isInitialized) {
                        mMap.moveCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(pos.latitude, pos.longitude)
                            )
                        )
                    }
                }
            }
            // 1 second update
            positionHandler.postDelayed(this, 1000)
        }
    }

    /**
     * Runs the ten-second refresh of the map manager, which does nothing until onMapReady has
     * created it.
     */
    private val issUpdater: Runnable = object : Runnable {
        override fun run() {
            issMapManager?.refresh()
            // 10 seconds update
            issHandler.postDelayed(this, 10000)
        }
    }

    /**
     * Registered as a property initializer because AndroidX requires registration while the
     * fragment is being initialized. The result callback runs updateOrbits whether or not fine
     * location was granted, so orbits are drawn either way; a refusal only adds the no-location
     * dialog.
     */
    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            if (permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true) {
                Toast.makeText(context, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show()
            } else {
                UserLocationManager.showDialogNoLocationIfRequired(requireActivity())
            }
            updateOrbits()
        }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Created here because it needs the GoogleMap; every issMapManager?. call before this
        // point is skipped.
        issMapManager = IssMapManager(googleMap, context, AppStateHelper.showMoonAndDate)

        val view = mapFragment.view
        if (null != view) {
            // Finds the map's my-location button by its tag and posts a relayout of its parent
            // container for the next frame.
            val parent = view.findViewWithTag<View>("GoogleMapMyLocationButton").parent
            if (parent != null) {
                (parent as ViewGroup).post { parent.requestLayout() }
            }
        }

        // uiMode also carries other flags, so the night bits are masked out before comparing with
        // UI_MODE_NIGHT_YES.
        val nightMode = context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        if (nightMode == Configuration.UI_MODE_NIGHT_YES) {
            // Customize the styling of the base map using a JSON object defined
            // in a raw resource file.
            mMap.setMapStyle(
                MapStyleOptions.loadRawResourceStyle(
                    requireContext(),
                    R.raw.mapstyle_night
                )
            )
        }

        // Three paths. With permission, the orbits are computed at once. When a rationale is due,
        // the request is launched from UserLocationManager's callback. Otherwise it is launched
        // directly. The last two reach updateOrbits through the launcher's result.
        this.activity?.let {
            if (UserLocationManager.hasLocationPermission(it)) {
                updateOrbits()
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                UserLocationManager.requestUserLocation(requireContext()) {
                    permissionLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                        )
                    )
                }
            } else {
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                )
            }
        }

        // Both run after issMapManager exists so the stored map type and overlay settings reach
        // it; updateMapType also needs mMap assigned.
        updateMapType()
        updateMapDetails()

        // Last Map Lock setting
        val mapLockEvent = ISSOnLiveApplication.getPreferences().getString("MAP_LOCK", "ISS")
        // Passing true resets zoom to 2.0 on the stored lock target.
        setMapLock(mapLockEvent, true)

        // Places the ISS marker at once rather than waiting for the first position tick.
        val pos = mPoliSat.getPosition()
        issMapManager?.updateSatPosition(LatLng(pos.latitude, pos.longitude))

        // Map type buttons
        binding.imageViewMapstandard.setOnClickListener {
            setMapType(
                GoogleMap.MAP_TYPE_NORMAL
            )
        }
        binding.imageViewMapsatellite.setOnClickListener {
            setMapType(
                GoogleMap.MAP_TYPE_SATELLITE
            )
        }
        binding.imageViewMaprelieve.setOnClickListener {
            setMapType(
                GoogleMap.MAP_TYPE_TERRAIN
            )
        }

        // Enable/Disable map details
        binding.imageViewDetailclouds.setOnClickListener {
            // Each default passed here matches the default updateMapDetails reads for the same
            // key, so the first tap inverts what the panel is showing.
            toggleSetting(
                "MAP_SHOW_CLOUDS",
                false
            )
        }
        binding.imageViewDetailorbits.setOnClickListener {
            toggleSetting(
                "MAP_SHOW_ORBITS",
                true
            )
        }
        binding.imageViewDetaildaynight.setOnClickListener {
            toggleSetting(
                "MAP_SHOW_DAYNIGHT",
                true
            )
        }
        binding.imageViewDetailtelemetry.setOnClickListener {
            toggleSetting(
                "MAP_SHOW_TELEMETRY",
                false
            )
        }
        binding.imageViewDetailhorizon.setOnClickListener {
            toggleSetting(
                "MAP_SHOW_HORIZONS",
                true
            )
        }

        // Open and close the map panel
        binding.fabMapSelector.setOnClickListener {
            // An INVISIBLE selector marks the panel as open; closeMapPanel only animates while the
            // selector is in that state.
            binding.mapPanel.visibility = View.VISIBLE
            binding.fabMapSelector.visibility = View.INVISIBLE
            binding.closeMappanel.visibility = View.VISIBLE
            binding.closeMappanel2.visibility = View.VISIBLE
        }
        binding.closeMappanel.setOnClickListener {
            closeMapPanel(true)
        }
        binding.closeMappanel2.setOnClickListener {
            closeMapPanel(true)
        }

        // Tapping anywhere on the map closes the panel.
        mMap.setOnMapClickListener { closeMapPanel(true) }

        // Set a listener for marker click.
        mMap.setOnMarkerClickListener(this)

        binding.fabMapLock.setOnClickListener {
            toggleFabMenu()
        }

        // Receiver for map lock buttons on screen
        binding.fabLocationToISS.setOnClickListener {
            setMapLock("ISS")
        }
        binding.fabLocationToUser.setOnClickListener {
            setMapLock("USER")
        }

        // Relayout when the video fragment reports its channels
        val videoFragment = childFragmentManager.findFragmentById(R.id.videoViewFragment) as VideoFragment
        binding.fabFullscreenMap.setOnClickListener {
            // Flips the shared fullscreen flag and relayouts; updateLayout reads the flag to hide
            // or show the home container.
            VideoFragment.isFullscreen = !VideoFragment.isFullscreen
            updateLayout(resources.configuration.orientation)
        }
        // The video fragment calls this once its channels are known, so the layout is recomputed
        // with its content in place.
        videoFragment.onChannelsReady = {
            updateLayout(resources.configuration.orientation)
        }
    }

    /**
     * Marker tags select the lock, and zoom is kept because resetZoom is false. Returning true
     * consumes the click, so the map neither centres on the marker nor opens its info window.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val trackingMode: String? = marker.tag as? String
        if (trackingMode == "ISS") {
            setMapLock("ISS", false)
        } else if (trackingMode == "USER") {
            setMapLock("USER", false)
        }
        return true
    }

    /**
     * Hidden buttons are both GONE and not clickable so they take no taps. The flag is flipped
     * last, after both branches have read its old value.
     */
    fun toggleFabMenu() {
        if (!isFabOpen) {
            binding.fabLocationToISS.visibility = View.VISIBLE
            binding.fabLocationToISS.isClickable = true
            binding.fabLocationToUser.visibility = View.VISIBLE
            binding.fabLocationToUser.isClickable = true
        } else {
            binding.fabLocationToISS.visibility = View.GONE
            binding.fabLocationToISS.isClickable = false
            binding.fabLocationToUser.visibility = View.GONE
            binding.fabLocationToUser.isClickable = false
        }
        if (!isFabOpen) {
            binding.fabLocationToISS.startAnimation(fromBottom)
            binding.fabLocationToUser.startAnimation(fromBottom)
            binding.fabMapLock.startAnimation(rotateOpen)
        } else {
            binding.fabLocationToISS.startAnimation(toBottom)
            binding.fabLocationToUser.startAnimation(toBottom)
            binding.fabMapLock.startAnimation(rotateClose)
        }
        isFabOpen = !isFabOpen
    }

    /**
     * Collapses the panel with a circular reveal run backwards, centred on the selector's position
     * at the panel's top-right. Example: a panel width of 600 and a 56 px selector give a centre
     * of (572, 28) and a radius shrinking from 600 to 28 over 200 ms.
     */
    fun closeMapPanel(showSelector: Boolean) {
        // The selector is hidden while the panel is open
        if (binding.fabMapSelector.visibility == View.INVISIBLE) {
            val animator = ViewAnimationUtils.createCircularReveal(
                binding.mapPanel,
                binding.mapPanel.width - binding.fabMapSelector.width / 2,
                binding.fabMapSelector.height / 2,
                binding.mapPanel.width.toFloat(),
                binding.fabMapSelector.width / 2.0f
            )
            animator.duration = 200
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // The panel is hidden only once the shrink finishes; hiding it earlier would
                    // cut the animation.
                    binding.mapPanel.visibility = View.INVISIBLE
                }
            })
            // The selector reappears after 100 ms, mid-animation; reading _binding? avoids a crash
            // if the view was destroyed meanwhile. With showSelector false it stays hidden, as
            // fullscreen mode needs.
            Handler().postDelayed({
                if (showSelector) _binding?.fabMapSelector?.visibility = View.VISIBLE
            }, 100)
            animator.start()
            // The close targets are hidden at once so they take no further taps during the
            // animation.
            binding.closeMappanel.visibility = View.GONE
            binding.closeMappanel2.visibility = View.GONE
        }
    }

    /**
     * Fullscreen state is applied first: the home container is hidden and the panel and FAB menu
     * are closed. The orientation then chooses the split.
     */
    fun updateLayout(orientation: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.layoutVideo)
        if (VideoFragment.isFullscreen) {
            binding.fragmentHomeContainer.visibility = View.GONE
            closeMapPanel(false)
            if (isFabOpen) {
                toggleFabMenu()
            }
        } else {
            binding.fragmentHomeContainer.visibility = View.VISIBLE
        }
        // Landscape: the video is pinned to the top with no aspect ratio, and the home container
        // and video sit side by side at weight 0.5 each and full height.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            constraintSet.connect(
                binding.videoViewFragment.id,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                0
            )
            // An empty ratio string removes any aspect constraint set earlier by the portrait
            // branch.
            constraintSet.setDimensionRatio(binding.videoViewFragment.id, "")
            constraintSet.applyTo(binding.layoutVideo)
            binding.liveLayout.orientation = LinearLayout.HORIZONTAL
            val params = binding.fragmentHomeContainer.layoutParams as LinearLayout.LayoutParams
            params.weight = 0.5f
            params.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.fragmentHomeContainer.layoutParams = params
            val videoParams = binding.layoutVideo.layoutParams as LinearLayout.LayoutParams
            videoParams.weight = 0.5f
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            binding.layoutVideo.layoutParams = videoParams
        } else {
            // Portrait: the video is detached from the top and held to 16:9, stacked above the
            // home container. The container takes all remaining height (height 0, weight 1) while
            // the video wraps its content.
            constraintSet.clear(binding.videoViewFragment.id, ConstraintSet.TOP)
            constraintSet.setDimensionRatio(binding.videoViewFragment.id, "16:9")
            constraintSet.applyTo(binding.layoutVideo)
            binding.liveLayout.orientation = LinearLayout.VERTICAL
            val params = binding.fragmentHomeContainer.layoutParams as LinearLayout.LayoutParams
            params.weight = 1.0f
            params.height = 0
            binding.fragmentHomeContainer.layoutParams = params
            val videoParams = binding.layoutVideo.layoutParams as LinearLayout.LayoutParams
            videoParams.weight = 0.0f
            videoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            binding.layoutVideo.layoutParams = videoParams
        }
    }

    /**
     * ISS and USER move the camera and persist the lock; any other value is stored as it is and
     * restores the idle icon and tint. The ISS value is saved by MapLockCallback after the
     * animation ends or is cancelled, while USER is saved at once. Neither is stored when its
     * target is unavailable: a missing tracker, or no user location.
     */
    fun setMapLock(lock: String, resetZoom: Boolean = true) {
        // Returns when detached, because the colour lookups below need an activity.
        if (activity == null) return
        try {
            activity?.let {
                // The active tint is set up front; the final else branch resets it to the idle
                // colour.
                binding.fabMapLock.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(it, R.color.fabColorActive))
            }
        } catch (e: Exception) {
        }
        // With resetZoom true the zoom is 2.0; with false the current camera zoom is kept, as
        // marker taps need.
        var zoom = mMap.cameraPosition.zoom
        if (resetZoom) {
            zoom = 2.0f
        }
        if (lock == "ISS") {
            if (this::mPoliSat.isInitialized) {
                binding.fabMapLock.setImageResource(R.drawable.ic_crosshairs_iss)
                val pos = mPoliSat.getPosition()
                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(LatLng(pos.latitude, pos.longitude), zoom),
                    MapLockCallback(lock)
                )
            }
        } else if (lock == "USER") {
            if (UserLocationManager.hasLocation) {
                binding.fabMapLock.setImageResource(R.drawable.ic_crosshairs_gps)
                ISSOnLiveApplication.getPreferences().putString("MAP_LOCK", lock)
                mMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                        LatLng(UserLocationManager.latitude, UserLocationManager.longitude),
                        zoom
                    )
                )
            }
        } else {
            ISSOnLiveApplication.getPreferences().putString("MAP_LOCK", lock)
            binding.fabMapLock.setImageResource(R.drawable.ic_crosshairs)
            binding.fabMapLock.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.fabColor))
        }
    }

    /**
     * Order matters: the binding exists before the helpers that take its views, and mPoliSat is
     * set before getMapAsync can lead to onMapReady.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // using view binding
        _binding = LiveBinding.inflate(inflater, container, false)

        mapFragment = childFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment

        // Turns overlays on and refreshes the shared app state before the first map setup reads
        // showMoonAndDate.
        AppStateHelper.showOverlays = true
        AppStateHelper.update(requireActivity())
        (activity as MainActivity).updateNavigation()

        // Initialize variables
        val satellite = ISSOnLiveApplication.getSatellite()
        mPoliSat = PoliSatTracker(satellite)
        nextEventHelper = NextEventHelper(
            requireContext(),
            binding.layoutNextEvent,
            binding.imageViewNextEvent,
            binding.textViewNextEvent,
            binding
        )

        // Make sure we are waiting for the map to be ready
        mapFragment.getMapAsync(this)

        // Applies the layout for the current orientation before the view is shown;
        // onConfigurationChanged repeats it when the configuration changes.
        updateLayout(this.resources.configuration.orientation)

        return binding.root
    }

    /**
     * Called while the fragment's view is kept across a configuration change, so only the layout
     * is recomputed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayout(newConfig.orientation)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, the binding getter throws, so delayed callbacks must go through _binding.
        _binding = null
    }

    /**
     * Needs the tracker, the map and a context, so before onMapReady it does nothing; this is why
     * onMapReady and onResume both call it.
     */
    fun updateOrbits() {
        if (this::mPoliSat.isInitialized && this::mMap.isInitialized && context != null) {
            // The callback runs whether or not a position was found; anything other than exactly
            // true counts as no position.
            UserLocationManager.requestUserLocation(requireContext()) { hasPosition ->
                if (hasPosition == true) {
                    issMapManager?.updateUserPosition(
                        LatLng(
                            UserLocationManager.latitude,
                            UserLocationManager.longitude
                        )
                    )
                    // Moves the tracker's observer to the user, so the next-pass helper's tracker
                    // is reset and its next pass searched again below.
                    mPoliSat.setObserverLocation(
                        UserLocationManager.latitude, UserLocationManager.longitude,
                        UserLocationManager.altitude
                    )
                    // Recompute the next pass for the new location
                    nextEventHelper?.let {
                        it.tracker.reset()
                        it.nextPass = OrbitCalculator.findNextPass(it.tracker, 0, 1)
                    }
                }
                // Update map lock
                val mapLockSetting =
                    ISSOnLiveApplication.getPreferences().getString(
                        "MAP_LOCK",
                        "ISS"
                    )
                // Called with the default reset zoom, so each orbit refresh also re-centres the
                // camera on the stored lock at zoom 2.0.
                setMapLock(mapLockSetting)

                // Orbits are recomputed on every call, with or without a user position;
                // updateOrbitSettings then applies their visibility and count.
                issMapManager?.setOrbits(
                    mPoliSat.computeOrbits(0, 0)
                )

                this.updateOrbitSettings()
            }
        }
    }

    /**
     * Repaints the whole details panel from the preferences and pushes each value to the map
     * manager. All labels are reset to the normal colour first, so only the enabled ones end up
     * highlighted.
     */
    fun updateMapDetails() {
        val textColor = ContextCompat.getColor(requireActivity(), R.color.mapMenuText)
        val activeColor = ContextCompat.getColor(
            requireActivity(),
            R.color.mapMenuTextSelected
        )

        binding.textViewDetailclouds.setTextColor(textColor)
        binding.textViewDetailorbits.setTextColor(textColor)
        binding.textViewDetaildaynight.setTextColor(textColor)
        binding.textViewDetailtelemetry.setTextColor(textColor)
        binding.textViewDetailhorizon.setTextColor(textColor)

        // Clouds
        val settingsShowClouds = ISSOnLiveApplication.getPreferences().getBoolean("MAP_SHOW_CLOUDS", false)
        binding.viewDetailcloudsActive.visibility = if (settingsShowClouds) View.VISIBLE else View.INVISIBLE
        binding.textViewDetailclouds.setTextColor(if (settingsShowClouds) activeColor else textColor)

        // issMapManager is null until onMapReady, so before then only the panel is updated.
        issMapManager?.cloudsOverlay?.isVisible = settingsShowClouds

        // Orbits
        updateOrbitSettings()

        // Day/Night
        val settingsShowDaynight =
            ISSOnLiveApplication.getPreferences().getBoolean("MAP_SHOW_DAYNIGHT", true)
        binding.viewDetaildaynightActive.visibility = if (settingsShowDaynight) View.VISIBLE else View.INVISIBLE
        binding.textViewDetaildaynight.setTextColor(if (settingsShowDaynight) activeColor else textColor)
        issMapManager?.showDayNight(settingsShowDaynight)

        // Telemetry
        isMetric = ISSOnLiveApplication.getPreferences().getString("UNITS_INSI", "Km") == "Km"
        // Any stored value other than Km selects miles; the position loop picks up the change on
        // its next tick.
        val settingsShowTelemetry =
            ISSOnLiveApplication.getPreferences().getBoolean("MAP_SHOW_TELEMETRY", false)
        binding.viewDetailtelemetryActive.visibility = if (settingsShowTelemetry) View.VISIBLE else View.INVISIBLE
        binding.textViewDetailtelemetry.setTextColor(if (settingsShowTelemetry) activeColor else textColor)
        // The telemetry grid is hidden with INVISIBLE, so it keeps its space in the layout.
        binding.gridTelemetry.visibility = if (settingsShowTelemetry) View.VISIBLE else View.INVISIBLE

        // Horizons
        val settingsShowHorizons =
            ISSOnLiveApplication.getPreferences().getBoolean("MAP_SHOW_HORIZONS", true)
        binding.viewDetailhorizonActive.visibility = if (settingsShowHorizons) View.VISIBLE else View.INVISIBLE
        binding.textViewDetailhorizon.setTextColor(if (settingsShowHorizons) activeColor else textColor)
        issMapManager?.showHorizons(settingsShowHorizons)

    }

    // ISS orbit
    fun updateOrbitSettings() {
        // Returns when detached, because requireActivity would throw.
        if (activity == null) return

        val textColor = ContextCompat.getColor(requireActivity(), R.color.mapMenuText)
        val activeColor = ContextCompat.getColor(
            requireActivity(),
            R.color.mapMenuTextSelected
        )

        // read configuration
        val settingsShowOrbit =
            ISSOnLiveApplication.getPreferences().getBoolean("MAP_SHOW_ORBITS", true)
        // The number of orbits to draw, 1 when unset, passed along with the visibility flag.
        val settingsNumOrbits =
            ISSOnLiveApplication.getPreferences().getInt("MAP_NUM_ORBITS", 1)

        binding.viewDetailorbitsActive.visibility = if (settingsShowOrbit) View.VISIBLE else View.INVISIBLE
        binding.textViewDetailorbits.setTextColor(if (settingsShowOrbit) activeColor else textColor)
        issMapManager?.showOrbits(settingsShowOrbit, settingsNumOrbits)

    }

    // Map type
    fun updateMapType() {
        // Refreshes the shared state so showMoonAndDate is current before it drives the overlays.
        AppStateHelper.showOverlays = true
        AppStateHelper.update(requireActivity())
        issMapManager?.setShowMoonAndDate(AppStateHelper.showMoonAndDate)

        val overlay = issMapManager?.cloudsOverlay

        if (overlay != null) {
            // Clouds are half transparent when the moon and date are shown, and fully opaque
            // otherwise.
            overlay.transparency = if (AppStateHelper.showMoonAndDate) 0.5f else 0.0f
        }

        // Clears all three indicators, then the when below marks one. A stored type outside the
        // three is still applied but leaves none highlighted.
        binding.viewMapstandardActive.visibility = View.INVISIBLE
        binding.viewMapsatelliteActive.visibility = View.INVISIBLE
        binding.viewMaprelieveActive.visibility = View.INVISIBLE

        val textColor = ContextCompat.getColor(requireActivity(), R.color.mapMenuText)
        val activeColor = ContextCompat.getColor(
            requireActivity(),
            R.color.mapMenuTextSelected
        )

        binding.textViewMapstandard.setTextColor(textColor)
        binding.textViewMapsatellite.setTextColor(textColor)
        binding.textViewMaprelieve.setTextColor(textColor)

        val mapType =
            ISSOnLiveApplication.getPreferences().getInt("MAP_TYPE",
                                        GoogleMap.MAP_TYPE_NORMAL)

        // mMap must be assigned here; this line is only reached from onMapReady and from the map
        // type buttons it wires up.
        mMap.mapType = mapType
        when (mapType) {
            GoogleMap.MAP_TYPE_NORMAL -> {
                binding.viewMapstandardActive.visibility = View.VISIBLE
                binding.textViewMapstandard.setTextColor(activeColor)
            }
            GoogleMap.MAP_TYPE_SATELLITE -> {
                binding.viewMapsatelliteActive.visibility = View.VISIBLE
                binding.textViewMapsatellite.setTextColor(activeColor)
            }
            GoogleMap.MAP_TYPE_TERRAIN -> {
                binding.viewMaprelieveActive.visibility = View.VISIBLE
                binding.textViewMaprelieve.setTextColor(activeColor)
            }
        }

    }

    /**
     * Persists first, so updateMapType, which reads the preference, applies the new type.
     */
    fun setMapType(mapType: Int) {
        ISSOnLiveApplication.getPreferences().putInt("MAP_TYPE", mapType)
        updateMapType()
    }

    /**
     * Example: an unset MAP_SHOW_CLOUDS reads as false, so true is stored and the clouds overlay
     * is shown on the repaint.
     */
    fun toggleSetting(setting: String, defaultValue: Boolean) {
        // Read and toggle state
        val state = !ISSOnLiveApplication.getPreferences().getBoolean(setting, defaultValue)
        ISSOnLiveApplication.getPreferences().putBoolean(setting, state)
        updateMapDetails()
    }

    /**
     * Handles only request code 16234. It checks just the first result and, like the launcher,
     * runs updateOrbits either way.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 16234) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, getString(R.string.permission_granted), Toast.LENGTH_SHORT).show()
            } else {
                UserLocationManager.showDialogNoLocationIfRequired(requireActivity())
            }
            updateOrbits()
        }
    }

    /**
     * Restarts all the periodic work that onPause stops: the next-pass search and its update task,
     * the day/night overlay, the orbits and both polling loops.
     */
    override fun onResume() {
        super.onResume()

        // Set up the next event task
        nextEventHelper?.let {
            it.tracker.reset()
            it.nextPass = OrbitCalculator.findNextPass(it.tracker, 0, 1)
            // Renders at once; the posted updateTask then keeps it current.
            it.update()

            // To kick things off we call run() manually.
            it.handler.post(it.updateTask)
        }

        issMapManager?.dayNightOverlay?.update()
        updateOrbits()

        // Start polling for ISS position
        positionHandler.post(positionUpdater)
        // Posting without delay gives an immediate first tick; each runnable then schedules the
        // next.
        issHandler.post(issUpdater)
    }

    /**
     * Removes the polling and next-event callbacks posted in onResume so they stop touching the
     * view while paused.
     */
    override fun onPause() {
        super.onPause()

        // Stop polling
        positionHandler.removeCallbacks(positionUpdater)
        issHandler.removeCallbacks(issUpdater)

        nextEventHelper?.let {
            it.handler.removeCallbacks(it.updateTask)
        }

        // Also stops the map manager's own work.
        issMapManager?.stop()

    }
}
