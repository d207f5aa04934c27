/*
 * Binder interface with callbacks for a rewarded ad that loaded or failed with an error code.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RewardedAdCallback extends IInterface {
  void onRewardedAdLoaded() throws RemoteException;
  
  void onRewardedAdFailedToLoad(int errorCode) throws RemoteException;
}
