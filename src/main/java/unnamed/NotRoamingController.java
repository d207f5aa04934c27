/*
 * Work-constraint controller for work that needs a non-roaming network. It judges each
 * NetworkStatus from a tracker taken from the bannerManager field of the shared ManagerHolder.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Controller for validating roaming network state.
 */
public class NotRoamingController extends TrackerConstraintController {

    public static final String TAG = LogHelper.createTag("NetworkNotRoamingCtrlr");

    public NotRoamingController(Context context, TaskRunner taskExecutor) {
        super(ManagerHolder.getInstance(context, taskExecutor).bannerManager);
    }

    @Override
    public boolean hasConstraint(WorkSpecification workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkRequirement.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(Object value) {
        // Throws ClassCastException if the tracker delivers anything other than a NetworkStatus.
        NetworkStatus networkState = (NetworkStatus) value;
        // Below API 24 only connectivity decides, and a debug line is logged on every check; from
        // API 24 on, a roaming connection also counts as constrained.
        if (Build.VERSION.SDK_INT < 24) {
            // Network constraint is not supported in API < 24.
            LogHelper.get().debug(TAG,
                    "Not-roaming network constraint is not supported before API 24, "
                            + "only checking for connected state.");
            return !networkState.connected;
        } else {
            return !networkState.connected || !networkState.notRoaming;
        }
    }
}
