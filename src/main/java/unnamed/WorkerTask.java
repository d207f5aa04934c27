/*
 * When run, it hands a new WorkerTaskRunnable around itself to the owner's executor, wrapped with
 * a worker-thread exception message.
 */
package unnamed;

public final class WorkerTask implements  Runnable {
    public final TaskOwner owner;
    public long delay;

    public WorkerTask(TaskOwner owner, long delay) {
        this.owner = owner;
        this.delay = delay;
    }

    @Override
    public final void run() {
        TaskExecutor executor = owner.component.getExecutor();
        WorkerTaskRunnable task = new WorkerTaskRunnable(this);
        executor.ensureInitialized();
        TaskUtils.checkNotNull(task);
        executor.submit(new ExceptionHandlingTask(executor, task, "Task exception on worker thread"));
    }

}
