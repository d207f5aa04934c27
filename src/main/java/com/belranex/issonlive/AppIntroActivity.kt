/*
 * Runs a three-slide onboarding screen on the AppIntro library with white text on the app's dark
 * primary colour, and asks for location permission along the way. Done and Skip end the same way:
 * they store the "WELLCOME" flag as true, start MainActivity and finish this activity.
 */
package com.belranex.issonlive

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import com.github.appintro.AppIntroFragment

class AppIntroActivity : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showStatusBar(true)
        setStatusBarColor(getColor(R.color.colorPrimaryDark))

        addSlide(AppIntroFragment.newInstance(
            getString(R.string.intro_step1_title),
            getString(R.string.intro_step1_desc),
            R.drawable.iss_splash,
            getColor(R.color.colorPrimaryDark),
            Color.WHITE))
        addSlide(AppIntroFragment.newInstance(
            getString(R.string.intro_step2_title),
            getString(R.string.intro_step2_desc),
            R.drawable.intro_spot,
            getColor(R.color.colorPrimaryDark),
            Color.WHITE))
        addSlide(AppIntroFragment.newInstance(
            getString(R.string.intro_step3_title),
            getString(R.string.intro_step3_desc),
            R.drawable.intro_location,
            getColor(R.color.colorPrimaryDark),
            Color.WHITE))

        // The permission dialog is tied to the third slide, and the false argument lets the user
        // go on without granting either location permission.
        askForPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), 3, false)

    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        // Do something when users tap on Done button.
        ISSOnLiveApplication.prefs.putBoolean("WELLCOME", true)
        // Calling finish() after startActivity() takes the intro off the back stack, so Back from
        // MainActivity does not return to it.
        val i = Intent(this@AppIntroActivity, MainActivity::class.java)
        startActivity(i)
        this.finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        // Do something when users tap on Skip button.
        ISSOnLiveApplication.prefs.putBoolean("WELLCOME", true)
        val i = Intent(this@AppIntroActivity, MainActivity::class.java)
        startActivity(i)
        this.finish()
    }
}
