/*
 * Process-wide holder that creates the rewarded, interstitial, banner and native managers once and
 * returns the same set to each caller.
 */
package unnamed;

import android.content.Context;

public class ManagerHolder {
    public static ManagerHolder instance = null;
    public RewardedManager rewardedManager;
    public InterstitialManager interstitialManager;
    public BannerManager bannerManager;
    public NativeManager nativeManager;

    public ManagerHolder(Context context, Requester requester) {
        // The application context is used so the managers do not keep an activity or another
        // short-lived context alive.
        context = context.getApplicationContext();
        this.rewardedManager = new RewardedManager(context, requester);
        this.interstitialManager = new InterstitialManager(context, requester);
        this.bannerManager = new BannerManager(context, requester);
        this.nativeManager = new NativeManager(context, requester);
    }

    /**
     * Synchronized so concurrent first calls build only one holder; later calls ignore their
     * context and requester.
     */
    public synchronized static ManagerHolder getInstance(Context context, Requester requester) {

        if (instance == null) {
            instance = new ManagerHolder(context, requester);
        }
        return instance;
    }
}
