/*
 * Asks the connected measurement service to reset data for a request. When no service is connected
 * it only logs an error; otherwise a RemoteException is logged and onDataReset still runs.
 */
package unnamed;

import android.os.RemoteException;

import com.google.android.gms.measurement.internal.zzm;

public final class ResetDataTask implements Runnable {
   public final ServiceConnector owner;
   public final zzm request;

   public ResetDataTask(ServiceConnector owner, zzm request) {
      this.owner = owner;
      this.request = request;
   }

   @Override
   public final void run() {
      ServiceConnector connector = this.owner;
      MeasurementService service = connector.service;
      if(service == null) {
         connector.logger().error.log("Failed to reset data on the service: not connected to service");
      } else {
         try {
            service.resetData(this.request);
         } catch (RemoteException e) {
            this.owner.logger().error.log("Failed to reset data on the service: remote exception", e);
         }

         // Runs after both a successful call and a RemoteException, but not when the service was
         // null.
         this.owner.onDataReset();
      }
   }
}
