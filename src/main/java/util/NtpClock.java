/*
 * Estimates true time from a single NTP exchange, made on a background thread when the clock is
 * created, then extends it with the device's monotonic elapsed-realtime counter. The thread stores
 * the synced time and the tick count it was taken at, and getCurrentDate adds the ticks elapsed
 * since then. Until an exchange succeeds, device time is returned. The thread reads the static
 * ntpServer once, so it must be set before the first getInstance call.
 */
package util;

import android.content.Context;
import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class NtpClock {

    /**
     * Volatile so other threads calling getCurrentDate see the background result; it is written
     * after both sync fields.
     */
    public static volatile boolean synced = false;
    public static NtpClock instance;
    public static String ntpServer;

    public long syncTimeMillis;
    public long syncElapsedMillis;

    /**
     * The server is the ntpServer setting, which the application takes from the platform's
     * config_ntpServer string resource.
     */
    public NtpClock(Context context) {
        new Thread(new UpdateTime()).start();
    }

    private class UpdateTime implements Runnable {

        @Override
        public void run() {
            updateTime(ntpServer);
        }

        private boolean updateTime (String server){
            boolean success = false;

            DatagramSocket socket = null;

            try{
                socket = new DatagramSocket();
                // Waits at most 500 ms for the reply; a timeout throws, and the sync counts as
                // failed.
                socket.setSoTimeout(500);
                InetAddress address = InetAddress.getByName(server);

                byte[] buffer = new byte[48];
                DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

                buffer[0] = 27; // NTP version 3, client mode

                long requestTime = System.currentTimeMillis();
                long requestTicks = SystemClock.elapsedRealtime();

                // The transmit timestamp at offset 40 comes back from the server as the originate
                // timestamp at offset 24, which gives T1 below.
                writeTimestamp(buffer, 40, requestTime);

                socket.send(request);
                DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                socket.receive(response);

                long responseTicks = SystemClock.elapsedRealtime();
                // Taken from the monotonic tick delta instead of a second wall-clock read, so
                // changing the device clock during the exchange does not shift T4.
                long responseTime = requestTime + (responseTicks - requestTicks);

                long originateTime = readNtpTime(buffer, 24);
                long receiveTime = readNtpTime(buffer, 32);
                long transmitTime = readNtpTime(buffer, 40);
                // Local response time plus the NTP clock offset ((T2-T1)+(T3-T4))/2. With T1=1000,
                // T2=1600, T3=1610 and T4=1100 ms, the offset is (600+510)/2 = 555 and the result
                // is 1655.
                // The estimated absolute time at syncElapsedMillis: getCurrentDate adds the time
                // elapsed since then.
                syncTimeMillis = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
                syncElapsedMillis = responseTicks;

                success = true;
            } catch (Exception ignored){
            } finally {
                if (socket != null)
                    socket.close();
            }

            // False is also stored on failure, so getCurrentDate keeps returning device time.
            synced = success;

            return success;
        }
    }

    public static NtpClock getInstance(Context context) {

        if (instance == null) {
            instance = new NtpClock(context);
        }

        return instance;
    }

    /**
     * Positive when the device clock is ahead of the estimated time; near zero before a successful
     * sync.
     */
    public long getSkewMillis() {
        Date deviceTime = new Date();
        Date ntpTime = getCurrentDate();
        return deviceTime.getTime() - ntpTime.getTime();
    }

    public final long readUnsigned32(byte[] buffer, int pos){
        int firstByte = buffer[pos];
        int secondByte = buffer[pos + 1];
        int thirdByte = buffer[pos + 2];
        int fourthByte = buffer[pos + 3];
        // Java bytes are signed, so a set top bit is rebuilt as 128 plus the low seven bits: byte
        // 0xFF reads as -1 and becomes 255.
        firstByte = ((firstByte & 0x80) == 0x80) ? 128 + (firstByte & 0x7F) : firstByte;
        secondByte = ((secondByte & 0x80) == 0x80) ? 128 + (secondByte & 0x7F) : secondByte;
        thirdByte = ((thirdByte & 0x80) == 0x80) ? 128 + (thirdByte & 0x7F) : thirdByte;
        fourthByte = ((fourthByte & 0x80) == 0x80) ? 128 + (fourthByte & 0x7F) : fourthByte;
        return ((long) (firstByte) << 24) + ((long) (secondByte) << 16) + ((long) (thirdByte) << 8) + ((long) (fourthByte));
    }

    public final void writeTimestamp(byte[] buffer, int pos, long time){
        long seconds = time/1000L;
        long milliseconds = time - seconds*1000L;

        // Unix seconds count from 1970 and NTP seconds from 1900; this adds the 2208988800 seconds
        // between them.
        seconds += 2208988800L;

        buffer[pos++] = (byte)(seconds >> 24);
        buffer[pos++] = (byte)(seconds >> 16);
        buffer[pos++] = (byte)(seconds >> 8);
        buffer[pos++] = (byte)(seconds >> 0);
        // Scales milliseconds to a 32-bit binary fraction of a second: 500 ms gives 2^31, written
        // as bytes 0x80, 0, 0. Only the top three bytes carry it, and the lowest is random.
        long fraction = ((milliseconds) << 32) / 1000L;
        buffer[pos++] = (byte)(fraction >> 24);
        buffer[pos++] = (byte)(fraction >> 16);
        buffer[pos++] = (byte)(fraction >> 8);
        buffer[pos] = (byte)(Math.random() * 255.0);
    }

    public final long readNtpTime(byte[] buffer, int pos){
        long seconds = readUnsigned32(buffer, pos);
        long fraction = readUnsigned32(buffer, pos + 4);
        // Reverses writeTimestamp, truncating to whole milliseconds: a fraction of 0x80000000
        // gives 500 ms.
        return ((seconds - 2208988800L) * 1000L) + ((fraction * 1000L) / 0x100000000L);
    }

    public Date getCurrentDate() {
        if (synced) {
            long elapsedMillis = SystemClock.elapsedRealtime();
            long actualMillis = syncTimeMillis + elapsedMillis - syncElapsedMillis;
            return new Date(actualMillis);
        } else {
            return new Date();
        }
    }
}
