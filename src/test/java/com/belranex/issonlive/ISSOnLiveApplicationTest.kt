package com.belranex.issonlive

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import util.NtpClock
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ISSOnLiveApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as ISSOnLiveApplication

    @Test fun startCreatesTheChannelAndTheSettings() {
        val channel = app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("ISSNotificationChannel")
        assertEquals(app.getString(R.string.notifications_channel_name), channel.name)
        assertEquals(app.getString(R.string.notifications_channel_description), channel.description)
        ISSOnLiveApplication.prefs.putBoolean("X", true)
        assertTrue(ISSOnLiveApplication.getPreferences().getBoolean("X", false))
        assertEquals(app.getString(R.string.ntp_server), NtpClock.ntpServer)
    }

    /** An NTP responder on this machine whose clock is an hour ahead: the start-up sync takes its time. */
    @Test fun startupSyncsTheClockWithTheNtpServer() {
        val hour = 3_600_000L
        val socket = DatagramSocket(123, InetAddress.getByName("localhost"))
        thread {
            val buffer = ByteArray(48)
            val request = DatagramPacket(buffer, 48)
            socket.receive(request)
            val clock = NtpClock.instance
            val now = System.currentTimeMillis() + hour
            System.arraycopy(buffer, 40, buffer, 24, 8)     // originate = the client's transmit time
            clock.writeTimestamp(buffer, 32, now)
            clock.writeTimestamp(buffer, 40, now)
            socket.send(DatagramPacket(buffer, 48, request.socketAddress))
        }
        NtpClock.instance = null
        NtpClock.synced = false
        NtpClock.ntpServer = "localhost"
        app.startupBlock()
        val end = System.currentTimeMillis() + 3000
        while (!NtpClock.synced && System.currentTimeMillis() < end) Thread.sleep(20)
        socket.close()
        assertTrue(NtpClock.synced)
        assertTrue(Math.abs(System.currentTimeMillis() + hour - NtpClock.instance.currentDate.time) < 1000)
    }
}
