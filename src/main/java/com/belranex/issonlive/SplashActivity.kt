package com.belranex.issonlive

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * The launcher: the first run opens the intro, later runs open MainActivity. A notification's
 * "Type" extra is handed on, so that MainActivity opens the event's section.
 */
class SplashActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = if (ISSOnLiveApplication.prefs.getBoolean("WELLCOME", false)) MainActivity::class.java
                   else AppIntroActivity::class.java
        startActivity(Intent(this, next).putExtras(intent))
        finish()
    }
}
