package util

import android.app.Application
import orbit.awaitClockSyncs
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NtpClockTest {
    /** An NTP responder on this machine whose clock is an hour ahead: the clock takes its time. */
    @Test fun syncTakesTheServersTime() {
        val hour = 3_600_000L
        awaitClockSyncs() // clocks that other tests fixed may still wait for a reply, then set synced
        val socket = DatagramSocket(123, InetAddress.getByName("localhost"))
        NtpClock.instance = null
        NtpClock.synced = false
        NtpClock.ntpServer = "localhost"
        // the request waits in the bound socket: the responder starts with the clock that sent it
        val clock = NtpClock.getInstance(RuntimeEnvironment.getApplication())
        thread {
            val buffer = ByteArray(48)
            while (!socket.isClosed) {
                val request = DatagramPacket(buffer, 48)
                try { socket.receive(request) } catch (closed: Exception) { break }
                val now = System.currentTimeMillis() + hour
                System.arraycopy(buffer, 40, buffer, 24, 8)     // originate = the client's transmit time
                clock.writeTimestamp(buffer, 32, now)
                clock.writeTimestamp(buffer, 40, now)
                socket.send(DatagramPacket(buffer, 48, request.socketAddress))
            }
        }
        val end = System.currentTimeMillis() + 3000
        while (!NtpClock.synced && System.currentTimeMillis() < end) Thread.sleep(20)
        socket.close()
        assertTrue(NtpClock.synced)
        assertTrue(Math.abs(System.currentTimeMillis() + hour - NtpClock.instance.currentDate.time) < 1000)
    }
}
