/*
 * Runnable that hands the owner's work to the service's worker thread, wrapped so that an
 * exception it throws is reported with a fixed message.
 */
package unnamed;

public final class ExceptionLoggingTask implements Runnable {

    public final TaskOwner owner;

    public ExceptionLoggingTask(TaskOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TaskOwner taskOwner = this.owner;
        TaskExecutor workerThread = taskOwner.service.scheduler();
        OwnerWork work = new OwnerWork(taskOwner);
        // The executor must be initialized and the work non-null before the wrapped task is
        // queued.
        workerThread.checkInitialized();
        TaskUtils.checkNotNull(work);
        workerThread.enqueue(new ExceptionHandlingTask(workerThread, work, "Task exception on worker thread"));
    }
}
