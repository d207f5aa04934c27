/*
 * Delayed task whose long-queue report logs a warning through the measurement service's logger.
 */
package unnamed;

public final class ReportingTask extends DelayedTask {
    public final MeasurementService service;

    public ReportingTask(MeasurementService service, TaskHost host) {
        super(host);
        this.service = service;
    }

    @Override
    public final void reportLongQueue() {
        this.service.logger().warnings.log("Tasks have been queued for a long time");
    }
}
