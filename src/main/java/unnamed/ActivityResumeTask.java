/*
 * Handles an activity-resume event on the measurement worker thread, after checking the thread and
 * that a handler exists. It first removes a pending delayed callback from the handler, choosing
 * which one by configuration flags, then restarts the engagement timer at the resume timestamp.
 * Finally, if measurement is enabled, it may clear the stored session-pending flag and starts a
 * session at the host clock's current time.
 */
package unnamed;

public final class ActivityResumeTask implements Runnable {
   public final ActivityTracker owner;
   public final long timestamp;

   public ActivityResumeTask(ActivityTracker owner, long timestamp) {
      this.owner = owner;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      ActivityTracker tracker = this.owner;
      long time = this.timestamp;
      tracker.checkOnWorkerThread();
      tracker.ensureHandler();
      tracker.logger().verbose.log("Activity resumed, time", Long.valueOf(time));
      CallbackScheduler scheduler = tracker.callbackScheduler;
      scheduler.tracker.checkOnWorkerThread();
      // Callback removal only happens when resume callbacks are enabled; with app-scoped callbacks
      // on, the scheduler's pendingCallback is removed if present, and in every other case the
      // defaultCallback is removed.
      if(scheduler.tracker.host.config.isEnabled(MeasurementFlags.RESUME_CALLBACKS)) {
         if(((FeatureFlags)FeatureFlagHolder.supplier.get()).isEnabled()) {
            MeasurementConfig config = scheduler.tracker.host.config;
            AppInfo appInfo = scheduler.tracker.appInfo();
            appInfo.checkInitialized();
            if(config.isEnabledForApp(appInfo.appId, MeasurementFlags.APP_SCOPED_CALLBACKS)) {
               DelayedCallback pending = scheduler.pendingCallback;
               if(pending != null) {
                  scheduler.tracker.handler.removeCallbacks(pending);
               }
            } else {
               scheduler.tracker.handler.removeCallbacks(scheduler.defaultCallback);
            }
         } else {
            scheduler.tracker.handler.removeCallbacks(scheduler.defaultCallback);
         }
      }

      EngagementTracker engagement = tracker.engagementTracker;
      engagement.tracker.checkOnWorkerThread();
      engagement.timer.cancel();
      // Both start and last-resume times take the task's timestamp, not the current clock.
      engagement.startTime = time;
      engagement.lastResumeTime = time;
      SessionTracker session = tracker.sessionTracker;
      session.tracker.checkOnWorkerThread();
      if(session.tracker.host.isMeasurementEnabled()) {
         if(session.tracker.host.config.isEnabled(MeasurementFlags.RESET_ON_RESUME)) {
            // The pending flag is cleared before startSession runs, only when the reset flag is
            // on.
            session.tracker.prefs().sessionPending.set(false);
         }

         session.startSession(session.tracker.host.clock.currentTime(), false);
      }

   }
}
