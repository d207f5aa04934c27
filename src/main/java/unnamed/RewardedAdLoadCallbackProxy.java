/*
 * Client-side binder proxy that sends rewarded-ad load callbacks under the given interface
 * descriptor. Transaction 1 signals a successful load with no arguments, and transaction 2 signals
 * a failure, carrying the error code as one int.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class RewardedAdLoadCallbackProxy extends BinderProxyBase implements RewardedLoadCallback {
  public RewardedAdLoadCallbackProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.ads.internal.rewarded.client.IRewardedAdLoadCallback");
  }

  @Override
  public final void onRewardedAdLoaded() throws RemoteException {
    sendRequest(1, obtainData());
  }

  @Override
  public final void onRewardedAdFailedToLoad(int errorCode) throws RemoteException {
    Parcel data = obtainData();
    data.writeInt(errorCode);
    sendRequest(2, data);
  }
}
