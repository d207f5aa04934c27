/*
 * Overlay that, when created, logs that its overlay parcel is missing or invalid, sets state 3 and
 * finishes the host activity.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public final class OverlayActivity extends AdOverlayBase {

    public OverlayActivity(Activity activity) {
        super(activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Base64Util.logError("AdOverlayParcel is null or does not contain valid overlay type.");
        state = 3;
        activity.finish();
    }
}
