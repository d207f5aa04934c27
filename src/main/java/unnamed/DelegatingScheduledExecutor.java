/*
 * Decorates a ScheduledExecutorService so that each scheduled job is first put into a task
 * wrapper. The wrapper is scheduled on the delegate and returned, paired with the delegate's
 * future, as a TaskScheduledFuture. The same service also goes to the superclass for the
 * unscheduled methods.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelegatingScheduledExecutor extends ExecutorServiceDecorator implements ListenableScheduledExecutor, ScheduledExecutorService {
    public final ScheduledExecutorService delegate;

    public DelegatingScheduledExecutor(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
        this.delegate = scheduledExecutorService;
    }

    @Override
    public final ScheduledFuture schedule(Runnable command, long delay, TimeUnit unit) {
        // The Runnable becomes a Callable that returns null, so the future's result is null.
        CallableTask task = new CallableTask(Executors.callable(command, null));
        return new TaskScheduledFuture(task, this.delegate.schedule(task, delay, unit));
    }

    @Override
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit unit) {
        CallableTask task = new CallableTask(callable);
        return new TaskScheduledFuture(task, this.delegate.schedule(task, delay, unit));
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        // Repeating jobs use PeriodicTask rather than CallableTask; fixed rate and fixed delay
        // differ only in which delegate method is called.
        PeriodicTask task = new PeriodicTask(command);
        return new TaskScheduledFuture(task, this.delegate.scheduleAtFixedRate(task, initialDelay, period, unit));
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        PeriodicTask task = new PeriodicTask(command);
        return new TaskScheduledFuture(task, this.delegate.scheduleWithFixedDelay(task, initialDelay, delay, unit));
    }
}
