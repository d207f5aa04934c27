/*
 * Binder stub that exposes a reward's type and amount across processes under a fixed interface
 * descriptor. asInterface returns the local object when one is registered for that descriptor and
 * a proxy otherwise, and dispatchTransaction answers codes 1 and 2 by writing the result after
 * writeNoException.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class RewardItemBinder extends BinderStub implements RewardItemContract {
    public final String type;
    public final int amount;

    public RewardItemBinder(String str, int i) {
        super("com.google.android.gms.ads.internal.rewarded.client.IRewardItem");
        this.type = str;
        this.amount = i;
    }

    /**
     * A null source gives an empty type and an amount of 1.
     */
    public RewardItemBinder(RewardItemSource rewardItem) {
        this(rewardItem != null ? rewardItem.getType() : "",
                rewardItem != null ? rewardItem.getAmount() : 1);
    }

    public static RewardItemContract asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.rewarded.client.IRewardItem");
        // A local implementation is used directly; otherwise calls go through RewardItemProxy over
        // the binder.
        return queryLocalInterface instanceof RewardItemContract ? (RewardItemContract) queryLocalInterface : new RewardItemProxy(iBinder);
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        try {
            switch (i) {
                case 1:
                    String type = getType();
                    // writeNoException is written first so the reading side checks for an
                    // exception before it reads the value.
                    parcel2.writeNoException();
                    parcel2.writeString(type);
                    return true;
                case 2:
                    int value = getAmount();
                    parcel2.writeNoException();
                    parcel2.writeInt(value);
                    return true;
                default:
                    // Any other code returns false and is left unhandled by this stub.
                    return false;
            }
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public final int getAmount() throws RemoteException {
        return this.amount;
    }

    @Override
    public final String getType() throws RemoteException {
        return this.type;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call, so a checked RemoteException passes
        // without a throws clause; the caller's throw only satisfies flow analysis.
        throw (T) thrown;
    }
}
