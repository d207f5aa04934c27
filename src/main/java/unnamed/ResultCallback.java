/*
 * Binder interface that receives failure, success, a result payload and integer status changes,
 * where each call may throw RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface ResultCallback extends IInterface
{
    void onFailure() throws RemoteException;
    
    void onResult(final ResultPayload p0) throws RemoteException;
    
    void onSuccess() throws RemoteException;
    
    void onStatusChanged(final int p0) throws RemoteException;
}
