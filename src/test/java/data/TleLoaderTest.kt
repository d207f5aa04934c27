/*
 * Starts the feed server and runs the application's startupBlock, then checks that
 * ISSOnLiveApplication's satellite (name, line1, line2) and a fresh TleLoader.load(true) match the
 * three lines of stubs/feeds/tle.txt.
 */
package data

import com.belranex.issonlive.ISSOnLiveApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TleLoaderTest {
    @Test fun startLoadsTheTleFromTheFeedAndStoresIt() {
        feeds.FeedServer.start()
        (RuntimeEnvironment.getApplication() as ISSOnLiveApplication).startupBlock()
        val served = File("stubs/feeds/tle.txt").readLines()
        val tle = ISSOnLiveApplication.getSatellite()
        assertEquals(served, listOf(tle.name, tle.line1, tle.line2))
        assertEquals(served[2], TleLoader.load(true)!!.line2)
    }
}
