/*
 * Broadcast receiver that passes every received intent on to one Callback, ignoring the intent and
 * context; with a null listener, broadcasts are dropped.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {

    public final Callback listener;

    public CallbackReceiver(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onTriggered();
        }
    }

    public interface Callback {

        void onTriggered();

    }

}
