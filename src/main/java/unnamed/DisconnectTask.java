/*
 * Runnable that records the given screen with a false flag and the stored timestamp, then clears
 * the tracker's current screen. After the service client's thread and initialization checks, it
 * submits a ResetTask to that client.
 */
package unnamed;

public final class DisconnectTask implements Runnable {
    public final ScreenTracker tracker;
    public final ScreenInfo screen;
    public final long timestamp;

    public DisconnectTask(ScreenTracker tracker, ScreenInfo screen, long timestamp) {
        this.tracker = tracker;
        this.screen = screen;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        ScreenTracker.recordScreen(this.tracker, this.screen, false, this.timestamp);
        this.tracker.currentScreen = null;
        ServiceClient client = this.tracker.getServiceClient();
        client.requireWorkerThread();
        client.requireInitialized();
        client.submit(new ResetTask(client, null));
    }
}
