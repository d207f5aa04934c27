package com.belranex.issonlive

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import com.google.firebase.FirebaseApp
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import kotlin.system.exitProcess

/**
 * Android's part, played by Robolectric: starts the app as the launcher would, runs its main
 * looper, prints what the window shows and writes a screenshot. The steps (property app.steps,
 * comma-separated) are what a user does: "start" opens the launcher activity, "tap:<text>" taps
 * the view that shows the text, "type:<text>" types into the first empty field (both in the
 * dialog on top, if one shows), "allow" and "deny" answer the permission request on top, as
 * Android's dialog would, and "location:<lat>/<lon>" gives the device a fix, as its GPS would.
 * Run by RunLauncher.main (mvn exec:exec@start), not by Surefire.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LauncherRun {
    @Test fun launch() {
        val app = RuntimeEnvironment.getApplication()
        FirebaseApp.initializeApp(app)
        var activity: Activity? = null
        var controller: ActivityController<Activity>? = null
        val seen = mutableListOf<ShadowActivity.PermissionsRequest>()
        val asked = ArrayList<Pair<Activity, ShadowActivity.PermissionsRequest>>() // the one on top last
        System.getProperty("app.steps", "start").split(",").forEachIndexed { n, step ->
            if (step == "start") {
                val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
                @Suppress("UNCHECKED_CAST")
                controller = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup()
            } else if (step.startsWith("tap:")) {
                val view = find(topDialog()?.window?.decorView ?: activity!!.window.decorView) { it is TextView && it.text.toString() == step.substring(4) }
                    ?: error("nothing shows \"${step.substring(4)}\"")
                tap(view)
            } else if (step.startsWith("type:")) {
                val field = find(topDialog()?.window?.decorView ?: activity!!.window.decorView) { it is EditText && it.text.isEmpty() }
                    ?: error("no empty field")
                (field as EditText).setText(step.substring(5))
            } else if (step == "allow" || step == "deny") {
                val (asker, request) = asked.removeLastOrNull() ?: error("no permission request")
                val names = request.requestedPermissions
                if (step == "allow") shadowOf(app).grantPermissions(*names)
                val result = if (step == "allow") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                asker.onRequestPermissionsResult(request.requestCode, names, IntArray(names.size) { result })
            } else if (step.startsWith("location:")) {
                val (lat, lon) = step.substring(9).split("/").map(String::toDouble)
                shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
                    .apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })
            }
            pump(3000)
            controller = startedActivity() ?: controller
            activity = controller!!.get() // a recreated activity (e.g. a new theme) is a new one
            shadowOf(activity).lastRequestedPermission?.takeIf { r -> seen.none { it === r } }?.let {
                seen += it
                asked += activity!! to it
            }
            println("== step ${n + 1} ($step): ${activity!!.javaClass.simpleName}, title \"${activity!!.title}\"")
            texts(activity!!.window.decorView).forEach { println("   $it") }
            println("   screenshot: " + screenshot(activity!!.window.decorView, "step${n + 1}"))
            topDialog()?.window?.decorView?.let { dialog ->
                println("   dialog:")
                texts(dialog).forEach { println("   $it") }
                println("   screenshot: " + screenshot(dialog, "step${n + 1}-dialog"))
            }
            asked.lastOrNull()?.let { println("   asks for: ${it.second.requestedPermissions.joinToString()} (allow / deny)") }
        }
    }

    /** The activity on top: the last one started and not finished, created as Android would. */
    private fun startedActivity(): ActivityController<Activity>? {
        var top: ActivityController<Activity>? = null
        while (true) {
            val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return top
            if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS") continue // the runner answers it
            if (intent.component == null) { println("   (opens ${intent.data}: not on this machine)"); continue }
            @Suppress("UNCHECKED_CAST")
            top = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            pump(1000)
        }
    }

    private fun topDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Taps as a finger would: a list's item through its list, else the nearest clickable view. */
    private fun tap(view: View) {
        var v = view
        while (!v.isClickable && v.parent is View && v.parent !is AdapterView<*>) v = v.parent as View
        val list = v.parent as? AdapterView<*>
        if (!v.isClickable && list != null) list.performItemClick(v, list.getPositionForView(v), 0) else v.performClick()
    }

    private fun find(view: View, match: (View) -> Boolean): View? {
        if (view.isShown && match(view)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun texts(view: View): List<String> =
        if (!view.isShown) emptyList()
        else if (view is TextView) listOf(view.text.toString()).filter { it.isNotBlank() }
        else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else emptyList()
}

object RunLauncher {
    @JvmStatic fun main(args: Array<String>) {
        // the app's servers are up before the app starts, as they would be
        feeds.FeedServer.start()
        val result = JUnitCore.runClasses(LauncherRun::class.java)
        result.failures.forEach { println("FAILURE: ${it.trace}") }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Runs the main looper for [ms] of real time, or until [done]. */
fun pump(ms: Long, done: () -> Boolean = { false }) {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end && !done()) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        Thread.sleep(10)
    }
}

/** Draws the view into target/screenshots/<name>.png. */
fun screenshot(view: View, name: String): java.io.File {
    val bmp = android.graphics.Bitmap.createBitmap(view.width, view.height, android.graphics.Bitmap.Config.ARGB_8888)
    view.draw(android.graphics.Canvas(bmp))
    val f = java.io.File("target/screenshots/$name.png").absoluteFile
    f.parentFile.mkdirs()
    java.io.FileOutputStream(f).use { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
    return f
}
