/*
 * Robolectric tests of VideoFragment and its VideoRecorder, run against the local feed server that
 * setUp starts before every test. Most tests call open(), which hosts the fragment in a bare
 * FragmentActivity and waits until the player has an HLS playlist or the message text is shown.
 * The test then drives the views through the fragment's binding and checks views, prefs,
 * CastManager.playbackLocation and the player's manifest. VideoFragment.isFullscreen and
 * CastManager.playbackLocation are global state that outlive a test, so setUp resets the first and
 * one test sets the second before opening.
 */
package com.belranex.issonlive.view.video

import android.app.NotificationManager
import android.content.Context
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.belranex.issonlive.ISSOnLiveApplication
import com.belranex.issonlive.R
import com.belranex.issonlive.components.CastManager
import com.belranex.issonlive.components.VideoRecorder
import com.belranex.issonlive.pump
import com.belranex.issonlive.utility.ZoomLayout
import com.google.android.exoplayer2.source.hls.HlsManifest
import com.google.android.gms.cast.framework.CastSession
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import sun.misc.Unsafe
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var fragment: VideoFragment
    /**
     * A getter, so it reads whichever fragment open() made last; using it before open() throws,
     * because fragment is lateinit.
     */
    private val binding get() = fragment.binding

    @Before fun setUp() {
        FirebaseApp.initializeApp(app)
        feeds.FeedServer.start()
        // This is a class-level flag, not a per-fragment one: without the reset, the value left by
        // theFullscreenButtonFlipsTheFlag would reach the next test.
        VideoFragment.isFullscreen = false
    }

    /** Opens the video in an activity of its own, as the Live section will, and waits for a playlist. */
    private fun open(setUp: (VideoFragment) -> Unit = {}) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        fragment = VideoFragment()
        // commitNow attaches the fragment synchronously, so its binding exists before setUp runs
        // and before pump polls it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The hook runs after the fragment is attached but before the wait:
        // theFirstChannelPlaysFromTheServerWhenTheChannelsArrive relies on the channels arriving
        // only after this point for its onChannelsReady callback to fire.
        setUp(fragment)
        // Either condition ends the wait. The unknown-channel test shows a message and never gets
        // a playlist, so without the second condition it would wait out the whole limit.
        pump(10000) { playlist() != null || binding.textViewMsg.isShown }
    }

    private fun playlist() = (binding.playerView.player?.currentManifest as HlsManifest?)?.mediaPlaylist?.baseUri

    @Test fun theFirstChannelPlaysFromTheServerWhenTheChannelsArrive() {
        var ready = false
        open { it.onChannelsReady = { ready = true } }
        assertTrue(ready)
        assertEquals(listOf("Earth view", "Station interior"), fragment.videoChannelManager.channels.map { it.name })
        assertEquals("Earth view", binding.textViewChannel.text.toString())
        assertEquals("http://localhost:8765/channel0.m3u8", playlist())
        assertEquals(View.VISIBLE, binding.progressBar.visibility)
        assertEquals(View.GONE, binding.textViewMsg.visibility)
        assertTrue(binding.imageButtonCaptureVideo.isEnabled)
    }

    @Test fun withoutCastPlaybackFallsBackToLocal() {
        // Set before open(), so the fragment itself has to bring playback back to LOCAL when it
        // finds no Cast session.
        CastManager.playbackLocation = CastManager.PlaybackLocation.CASTING
        open()
        assertEquals(CastManager.PlaybackLocation.LOCAL, CastManager.playbackLocation)
        assertEquals(View.VISIBLE, binding.imageButtonCaptureImage.visibility)
        assertEquals(View.VISIBLE, binding.imageButtonFullscreen.visibility)
        assertEquals("http://localhost:8765/channel0.m3u8", playlist())
    }

    @Test fun aCastSessionThatFailsToStartGivesPlaybackBackToTheLocalPlayer() {
        open()
        // No receiver is here: the listener hears what Cast would report, with a session made bare.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        // allocateInstance runs no constructor, so every field of this session is null or zero;
        // the listener can only get through if it does not read the session's state.
        val session = unsafe.allocateInstance(CastSession::class.java) as CastSession
        // An inner class, so the listener acts on this fragment's binding and player.
        val cast = fragment.CastSessionListener()
        cast.onSessionStarting(session)
        assertEquals(app.getString(R.string.cast_conecting), binding.textViewMsg.text.toString())
        cast.onSessionStartFailed(session, 2100)
        assertEquals(CastManager.PlaybackLocation.LOCAL, CastManager.playbackLocation)
        assertEquals(View.GONE, binding.textViewMsg.visibility)
        assertEquals(View.VISIBLE, binding.imageButtonFullscreen.visibility)
        // The test waits for a playlist again before checking it, because after the failure it is
        // the local player that has to be playing.
        pump(10000) { playlist() != null }
        assertEquals("http://localhost:8765/channel0.m3u8", playlist())
    }

    @Test fun aChannelThatIsNotToBeHadShowsTheErrorAndDisablesTheControls() {
        // There are only channels 0 and 1, so 99 picks none.
        ISSOnLiveApplication.prefs.putInt("VIDEO_SELECTED_ID", 99)
        open()
        assertEquals(app.getString(R.string.video_channel_error), binding.textViewMsg.text.toString())
        assertEquals(View.GONE, binding.progressBar.visibility)
        assertFalse(binding.imageButtonCaptureVideo.isEnabled)
    }

    @Test fun theChannelSelectorStoresTheChoiceAndPlaysIt() {
        open()
        binding.fabChannelSelector.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 1 is the second item, "Station interior"; the asserts that follow expect that
        // same index to be stored in VIDEO_SELECTED_ID.
        dialog.listView.performItemClick(null, 1, 1)
        pump(10000) { playlist() == "http://localhost:8765/channel1.m3u8" }
        assertEquals("http://localhost:8765/channel1.m3u8", playlist())
        assertEquals(1, ISSOnLiveApplication.prefs.getInt("VIDEO_SELECTED_ID", 0))
        assertEquals("Station interior", binding.textViewChannel.text.toString())
    }

    /** Its Delete deletes the picture; dismissing it does not. */
    @Test fun captureSavesTheFrameFlashesAndPostsANotificationWhoseDeleteDeletesIt() {
        open()
        binding.imageButtonCaptureImage.performClick()
        assertNotNull(binding.flashPanel.animation)
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 113 is the id that the capture notification is looked up by.
        val notification = shadowOf(nm).getNotification(113)
        assertEquals(null, notification.deleteIntent)
        // single() also checks that the notification carries exactly one action.
        val action = notification.actions.single()
        assertEquals(app.getString(R.string.capture_delete), action.title.toString())
        val delete = action.actionIntent
        // The shadow keeps the intent wrapped in the PendingIntent; its "imageFile" extra is the
        // path of the saved frame.
        val file = File(shadowOf(delete).savedIntent.getStringExtra("imageFile")!!)
        assertTrue(file.name.endsWith(".png") && file.length() > 0)
        delete.send()
        // The pump is needed because the file disappears only some time after send(), not within
        // the call.
        pump(500) { !file.exists() }
        assertFalse(file.exists())
        // The same Delete also removes the notification.
        assertEquals(null, shadowOf(nm).getNotification(113))
    }

    @Test fun recordWritesTheStreamCountsTheSecondsAndStopEndsIt() {
        open()
        binding.imageButtonCaptureVideo.performClick()
        // The counter reads m:ss, so "0:02" means two seconds into the recording.
        pump(6000) { binding.textViewCaptureCounter.text.toString() == "0:02" }
        assertEquals("0:02", binding.textViewCaptureCounter.text.toString())
        assertEquals(View.VISIBLE, binding.imageButtonCaptureVideoStop.visibility)
        // Kept before Stop so that this recorder's status and file can still be checked after
        // stopping.
        val recorder = fragment.videoRecorder!!
        binding.imageButtonCaptureVideoStop.performClick()
        // STOPPING: the busy spinner until the file is closed, then the idle buttons
        assertEquals(View.VISIBLE, binding.progressBarCaptureVideo.visibility)
        assertEquals(View.GONE, binding.imageButtonCaptureVideoStop.visibility)
        pump(3000) { recorder.status == VideoRecorder.Status.IDLE }
        assertEquals(View.VISIBLE, binding.imageButtonCaptureVideo.visibility)
        assertEquals(View.GONE, binding.progressBarCaptureVideo.visibility)
        // The stub feed serves the one segment, so a complete recording is exactly that file's
        // bytes long.
        assertEquals(File("stubs/feeds/segment.ts").length(), recorder.file!!.length())
    }

    @Test fun aStreamThatCannotBeReadFailsTheRecording() {
        // Built without a fragment, so only the recorder and the feed server take part.
        val recorder = VideoRecorder(app)
        val seen = mutableListOf<VideoRecorder.Status>()
        recorder.onStatusChanged = { seen += it }
        recorder.start("http://localhost:8765/missing.m3u8")
        pump(3000) { recorder.status == VideoRecorder.Status.FAILED }
        // Compared right after FAILED is seen, so it checks that STARTING was the only status
        // before FAILED.
        assertEquals(listOf(VideoRecorder.Status.STARTING, VideoRecorder.Status.FAILED), seen)
    }

    @Test fun theFullscreenButtonFlipsTheFlag() {
        open()
        binding.imageButtonFullscreen.performClick()
        assertTrue(VideoFragment.isFullscreen)
        binding.imageButtonFullscreen.performClick()
        assertFalse(VideoFragment.isFullscreen)
    }

    @Test fun aDoubleTapZoomsTheVideoAndAnotherZoomsBack() {
        open()
        // The cast fails unless the player view sits directly inside a ZoomLayout.
        val zoom = binding.playerView.parent as ZoomLayout
        // Both taps land on the same point (50, 40), with no time passing between them beyond the
        // test's own run.
        fun doubleTap() = repeat(2) {
            val t = SystemClock.uptimeMillis()
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 40f, 0))
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50f, 40f, 0))
        }
        doubleTap()
        assertEquals(4f, binding.playerView.scaleX)
        // Drag from x 50 to 150 while zoomed: 150 − 50 = 100, the translationX asserted next.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 50f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_UP to 150f)) {
            val t = SystemClock.uptimeMillis()
            zoom.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 40f, 0))
        }
        assertEquals(100f, binding.playerView.translationX) // a drag pans the zoomed video
        doubleTap()
        // The second double tap undoes both the zoom and the pan.
        assertEquals(1f, binding.playerView.scaleX)
        assertEquals(0f, binding.playerView.translationX)
    }
}
