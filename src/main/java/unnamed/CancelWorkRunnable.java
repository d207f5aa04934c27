/*
 * Subclasses supply the work in a(), and run reports success, or the Throwable it threw, through
 * the ResultFuture. The two-argument a cancels a spec and, breadth first, every spec that depends
 * on it.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

import java.util.LinkedList;

/**
 * Runs {@link #a()} and records its outcome in {@link #g}. {@link #a(WorkStartContext, String)}
 * cancels a work spec together with all work that depends on it.
 */

public abstract class CancelWorkRunnable implements Runnable {

    public final ResultFuture g = new ResultFuture();

    @Override
    public void run() {
        try {
            a();
            g.setState(WorkerResult.SUCCESS);
        } catch (Throwable throwable) {
            g.setState(new WorkerResult.State.Failure(throwable));
        }
    }

    public void a(WorkStartContext workManagerImpl, String workSpecId) {
        WorkDatabase workDatabase = workManagerImpl.workDatabase;
        WorkSpecDao workSpecDao = workDatabase.m();
        DependencyDao dependencyDao = workDatabase.h();

        LinkedList<String> idsToProcess = new LinkedList<>();
        idsToProcess.add(workSpecId);
        while (!idsToProcess.isEmpty()) {
            String id = idsToProcess.remove();
            WorkSpecDaoImpl workSpecDaoImpl = (WorkSpecDaoImpl) workSpecDao;
            WorkState currentState = workSpecDaoImpl.getState(id);
            // SUCCEEDED and FAILED work keeps its state; any other state, CANCELLED included, is
            // set to CANCELLED.
            if (currentState != WorkState.SUCCEEDED && currentState != WorkState.FAILED) {
                workSpecDaoImpl.setState(WorkState.CANCELLED, id);
            }
            idsToProcess.addAll(((DependencyDaoImpl) dependencyDao).getDependents(id));
        }

        // Only the starting id is stopped in the processor and passed to each scheduler;
        // dependents are only marked cancelled in the database.
        workManagerImpl.processor.stopWork(workSpecId);
        for (Scheduler scheduler : workManagerImpl.schedulers) {
            scheduler.a(workSpecId);
        }
    }

    public abstract void a();
}
