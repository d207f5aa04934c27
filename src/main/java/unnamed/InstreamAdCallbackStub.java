/*
 * Binder stub for an in-stream ad callback: code 1 calls onAdLoaded, code 2 reads an int and calls
 * onAdFailedToLoad, and both callbacks here do nothing. Other codes return false.
 */
package unnamed;

import android.os.Parcel;
import android.os.RemoteException;

public final class InstreamAdCallbackStub extends BaseBinder implements InstreamAdCallback {
    public InstreamAdCallbackStub() {
        super("com.google.android.gms.ads.internal.instream.client.IInstreamAdCallback");
    }

    @Override
    public final void onAdFailedToLoad(int i) throws RemoteException {
    }

    @Override
    public final void onAdLoaded() throws RemoteException {
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        try {
            if (code == 1) {
                onAdLoaded();
            } else if (code != 2) {
                return false;
            } else {
                onAdFailedToLoad(data.readInt());
            }
            reply.writeNoException();
            return true;
        } catch (Throwable thrown) {
            // Anything thrown is rethrown unchanged, including a checked RemoteException that this
            // method does not declare.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any exception, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and checks nothing; the RuntimeException return type lets
        // callers write throw sneakyThrow(...) as a statement.
        throw (T) thrown;
    }
}
