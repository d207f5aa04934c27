/*
 * Runnable that refreshes the activity's pass view, then posts itself on the activity's handler to
 * run again 10,000 ms later.
 */
package unnamed;

import com.belranex.issonlive.PassActivity;

/**
 * Refreshes the pass view every 10 seconds.
 */
public class ActivityRefresher implements Runnable {
    public final PassActivity activity;

    public ActivityRefresher(PassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.passView.refresh();
        this.activity.handler.postDelayed(this, 10000L);
    }
}
