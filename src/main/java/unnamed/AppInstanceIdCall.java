/*
 * Callable that fetches the app instance id through the measurement proxy, passing the call's name
 * and the fetch routine for the proxy to run.
 */
package unnamed;

import java.util.concurrent.Callable;

public final class AppInstanceIdCall implements Callable {
    public final MeasurementProxy service;

    public AppInstanceIdCall(MeasurementProxy service) {
        this.service = service;
    }

    @Override
    public final Object call() {
        MeasurementProxy proxy = this.service;
        if (proxy != null) {
            return (String) proxy.invoke("getAppInstanceId", null, MeasurementCalls::fetchAppInstanceId);
        }
        // A null service ends in a NullPointerException instead of a result.
        throw null;
    }
}
