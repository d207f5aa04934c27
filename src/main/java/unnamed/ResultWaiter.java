/*
 * Runnable that reads a config flag for the app's id, stores it in the shared reference and then
 * wakes a thread waiting on that reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class ResultWaiter implements Runnable {

    public final AnalyticsComponent owner;
    public final AtomicReference resultRef;

    public ResultWaiter(AnalyticsComponent owner, AtomicReference atomicReference) {
        this.owner = owner;
        this.resultRef = atomicReference;
    }

    @Override
    public final void run() {
        // A waiting thread must hold the same reference's monitor and call wait on it to receive
        // the notify.
        synchronized (this.resultRef) {
            try {
                ConfigStore config = this.owner.host.config;
                AppMetadata appMetadata = this.owner.appMetadata();
                appMetadata.checkInitialized();
                this.resultRef.set(config.read(appMetadata.appId, ConfigFlags.queriedFlag));
            } finally {
                // In finally, so a waiter is woken even if reading fails; the reference then keeps
                // its previous value.
                this.resultRef.notify();
            }
        }
    }
}
