/*
 * Builds a Handler on the main Looper and an Executor that posts each runnable to it, so those
 * runnables run later on the main thread; the given executor is wrapped separately in a
 * DefaultExecutor.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor
    implements Dispatcher
{

    public MainThreadExecutor(Executor executor)
    {
        mainHandler = new Handler(Looper.getMainLooper());
        mainExecutor = new Executor() {

            public void execute(Runnable runnable)
            {
                // post queues the runnable and returns at once, without running it on the calling
                // thread.
                mainHandler.post(runnable);
            }
        };
        delegate = new DefaultExecutor(executor);
    }

    public final Handler mainHandler;
    public final Executor mainExecutor;
    public final DefaultExecutor delegate;
}
