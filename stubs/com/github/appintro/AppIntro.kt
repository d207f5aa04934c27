/*
 * Stand-in for the AppIntro library's activity (com.github.appintro), which no registry here
 * serves: shows the added slides one at a time with Skip and Next/Done buttons, and asks for the
 * given permissions when the user leaves their slide.
 */
package com.github.appintro

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var permissions: Array<String>? = null
    private var permissionSlide = 0
    private var pagesId = 0
    private lateinit var skip: Button
    private lateinit var next: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        val pages = FrameLayout(this)
        pages.id = View.generateViewId()
        root.addView(pages, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        val bar = LinearLayout(this)
        bar.setBackgroundColor(Color.DKGRAY)
        skip = Button(this)
        skip.setOnClickListener { onSkipPressed(slides.getOrNull(current)) }
        next = Button(this)
        next.setOnClickListener { leaveSlide() }
        bar.addView(skip, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(next, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(bar)
        setContentView(root)
        pagesId = pages.id
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        showSlide(0)
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
    }

    fun showStatusBar(show: Boolean) {
        // showStatusBar(true) does nothing in this stub, whereas AppIntro shows the status bar
        // again.
        if (!show) window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    fun setStatusBarColor(color: Int) {
        window.statusBarColor = color
    }

    /** Asks for the permissions when the user leaves slide [slideNumber] (counted from 1). */
    fun askForPermissions(permissions: Array<String>, slideNumber: Int, required: Boolean) {
        // The required argument is ignored here: after any permission result the stub moves on,
        // while AppIntro with required set keeps the user on the slide until the permissions are
        // granted.
        this.permissions = permissions
        permissionSlide = slideNumber
    }

    private fun showSlide(index: Int) {
        if (index >= slides.size) return
        current = index
        supportFragmentManager.beginTransaction().replace(pagesId, slides[index]).commitNow()
        skip.text = "Skip"
        next.text = if (index == slides.size - 1) "Done" else "Next"
    }

    private fun leaveSlide() {
        val asked = permissions
        if (asked != null && current + 1 == permissionSlide) {
            permissions = null
            ActivityCompat.requestPermissions(this, asked, 1)
            return
        }
        if (current == slides.size - 1) onDonePressed(slides[current]) else showSlide(current + 1)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        leaveSlide()
    }

    open fun onDonePressed(currentFragment: Fragment?) {}

    open fun onSkipPressed(currentFragment: Fragment?) {}
}
