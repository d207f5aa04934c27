/*
 * Cancels the work with the given id inside a database transaction, then asks the schedulers to
 * schedule again from the updated database.
 */
package unnamed;

import java.util.UUID;

public final class WorkDeleteTask extends CancelWorkRunnable {
    public final UUID workId;
    public final WorkStartContext workManager;

    public WorkDeleteTask(WorkStartContext workStartContext, UUID uuid) {
        this.workManager = workStartContext;
        this.workId = uuid;
    }

    @Override
    public void doWork() {
        TransactionStore workStateStore = this.workManager.database;
        workStateStore.beginTransaction();
        // Success is marked only after cancelWork returns; endTransaction in finally closes the
        // transaction even when cancelWork throws.
        try {
            cancelWork(this.workManager, this.workId.toString());
            workStateStore.setTransactionSuccessful();
        } finally {
            workStateStore.endTransaction();
        }
        // Runs after the transaction ends, so the schedulers read the state left by the
        // cancellation.
        WorkSchedulers.schedule(this.workManager.configuration, this.workManager.database, this.workManager.schedulers);
    }
}
