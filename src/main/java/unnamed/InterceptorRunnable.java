/*
 * Runnable that installs or clears the dispatcher's interceptor once the dispatcher's worker,
 * initialization and activity assertions have run.
 */
package unnamed;

public final class InterceptorRunnable implements Runnable {
    public final EventDispatcher dispatcher;
    public final EventInterceptor interceptor;

    public InterceptorRunnable(EventDispatcher dispatcher, EventInterceptor interceptor) {
        this.dispatcher = dispatcher;
        this.interceptor = interceptor;
    }

    @Override
    public final void run() {
        EventDispatcher dispatcher = this.dispatcher;
        EventInterceptor interceptor = this.interceptor;
        dispatcher.assertOnWorker();
        dispatcher.assertInitialized();
        dispatcher.assertActive();
        // Null, or the interceptor already installed, is accepted; a different non-null
        // interceptor is accepted only when none is set, and otherwise checkState fails with this
        // message.
        if (!(interceptor == null || interceptor == dispatcher.interceptor)) {
            TaskUtils.checkState(dispatcher.interceptor == null, "EventInterceptor already set.");
        }
        dispatcher.interceptor = interceptor;
    }
}
