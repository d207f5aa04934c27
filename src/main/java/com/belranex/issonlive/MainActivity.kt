package com.belranex.issonlive

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.belranex.issonlive.services.MyFirebaseMessagingService
import com.belranex.issonlive.view.events.EventsNewsFragment
import com.belranex.issonlive.view.live.LiveFragment
import com.belranex.issonlive.view.options.OptionsFragment
import com.belranex.issonlive.view.sightings.SightingsFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import data.IssEvent

/** Hosts the sections Live, Sightings, Events and Options, chosen with the bottom navigation. */
class MainActivity : AppCompatActivity() {
    private lateinit var navigation: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigation = findViewById<BottomNavigationView>(R.id.navigation)!!
        navigation.setOnItemSelectedListener { item ->
            section(item.itemId)?.let {
                supportFragmentManager.beginTransaction().replace(R.id.container, it).commit()
            }
            true
        }
        if (savedInstanceState == null) {
            openSection(intent)
            // the events' push messages, as after a boot
            MyFirebaseMessagingService.TopicSubscriber.subscribeToDefaultTopic()
        }
    }

    // A push may have set the badge while the app was in the background.
    override fun onResume() {
        super.onResume()
        updateBadges()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openSection(intent)
    }

    /** A notification's event opens its section: a sighting Sightings, anything else Live. */
    private fun openSection(intent: Intent) {
        navigation.selectedItemId = when (intent.getSerializableExtra("Type") as? IssEvent.EventType) {
            IssEvent.EventType.SIGHTING_NIGHT, IssEvent.EventType.SIGHTING_DAY -> R.id.nav_sightings
            else -> R.id.nav_live
        }
    }

    /** The sections that have joined the navigation. */
    private fun section(id: Int): Fragment? = when (id) {
        R.id.nav_live -> LiveFragment()
        R.id.nav_sightings -> SightingsFragment()
        R.id.nav_events -> EventsNewsFragment()
        R.id.nav_options -> OptionsFragment()
        else -> null
    }

    /** The Events item carries a badge while new events wait to be seen. */
    fun updateBadges() {
        navigation.getOrCreateBadge(R.id.nav_events).isVisible =
            ISSOnLiveApplication.prefs.getBoolean("EVENTS_BADGE", false)
    }

    // Each section reports that its view is up: its item is checked and its name is the title.
    fun updateNavigation() = showOpened(R.id.nav_live)
    fun setupTabs() = showOpened(R.id.nav_sightings)
    fun onSectionOpened() = showOpened(R.id.nav_events)
    fun onFragmentViewCreated() = showOpened(R.id.nav_options)

    private fun showOpened(id: Int) {
        val item = navigation.menu.findItem(id)
        item.isChecked = true
        title = item.title
    }
}
