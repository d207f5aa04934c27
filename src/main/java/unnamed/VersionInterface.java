/*
 * Binder interface reporting an integer version and a type string, where either call may throw
 * RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface VersionInterface extends IInterface {

    int getVersion() throws RemoteException;

    String getType() throws RemoteException;

}
