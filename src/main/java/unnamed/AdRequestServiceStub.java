/*
 * Receives Binder transactions for an ad request service and turns each into a call on the
 * abstract request methods that a subclass supplies. The superclass gets the interface descriptor
 * string. dispatchTransaction decodes the arguments from data in the order the caller wrote them,
 * runs the method, and then writes a no-exception header to reply. Codes 1, 2 and 4 to 7 are
 * handled; any other code, 3 included, returns false without touching reply. Only code 1 returns a
 * value; the other codes report through a listener passed as a binder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ads.zzaqi;
import com.google.android.gms.internal.ads.zzaqk;
import com.google.android.gms.internal.ads.zzaqx;

public abstract class AdRequestServiceStub extends BaseBinder implements AdRequestService {

    public AdRequestServiceStub() {
        super("com.google.android.gms.ads.internal.request.IAdRequestService");
    }

    /**
     * If a called method throws, the exception propagates before writeNoException, so no reply
     * header is written.
     */
    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        StreamingResponseListener streamingListener;
        AdResponseListener responseListener;
        switch (code) {
            case 1: {
                // Calls getAdResponse synchronously and writes its result after the header.
                zzaqk response = getAdResponse(ParcelHelper.readParcelable(data, zzaqi.CREATOR));
                reply.writeNoException();
                ParcelHelper.writeParcelable(reply, response);
                return true;
            }
            case 2: {
                zzaqi request = ParcelHelper.readParcelable(data, zzaqi.CREATOR);
                // The listener binder must follow the request in the parcel; a null binder is
                // passed on as a null listener.
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    responseListener = null;
                } else {
                    // A binder living in this process yields its local object, which is used
                    // directly; anything else, including the null returned for a remote binder, is
                    // wrapped in a proxy around the binder.
                    IInterface localInterface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.request.IAdResponseListener");
                    if (localInterface instanceof AdResponseListener) {
                        responseListener = (AdResponseListener) localInterface;
                    } else {
                        responseListener = new AdResponseListenerProxy(binder);
                    }
                }
                requestAdResponse(request, responseListener);
                reply.writeNoException();
                return true;
            }
            case 4: {
                // Codes 4, 5 and 6 read the same request type and listener and differ only in the
                // method they call.
                zzaqx request = ParcelHelper.readParcelable(data, zzaqx.CREATOR);
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    streamingListener = null;
                } else {
                    IInterface localInterface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
                    if (localInterface instanceof StreamingResponseListener) {
                        streamingListener = (StreamingResponseListener) localInterface;
                    } else {
                        streamingListener = new StreamingResponseListenerProxy(binder);
                    }
                }
                requestStreamingResponse(request, streamingListener);
                reply.writeNoException();
                return true;
            }
            case 5: {
                zzaqx request = ParcelHelper.readParcelable(data, zzaqx.CREATOR);
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    streamingListener = null;
                } else {
                    IInterface localInterface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
                    if (localInterface instanceof StreamingResponseListener) {
                        streamingListener = (StreamingResponseListener) localInterface;
                    } else {
                        streamingListener = new StreamingResponseListenerProxy(binder);
                    }
                }
                prefetchStreamingResponse(request, streamingListener);
                reply.writeNoException();
                return true;
            }
            case 6: {
                zzaqx request = ParcelHelper.readParcelable(data, zzaqx.CREATOR);
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    streamingListener = null;
                } else {
                    IInterface localInterface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
                    if (localInterface instanceof StreamingResponseListener) {
                        streamingListener = (StreamingResponseListener) localInterface;
                    } else {
                        streamingListener = new StreamingResponseListenerProxy(binder);
                    }
                }
                refreshStreamingResponse(request, streamingListener);
                reply.writeNoException();
                return true;
            }
            case 7: {
                // Code 7 reads a string id in place of a request parcel.
                String id = data.readString();
                IBinder binder = data.readStrongBinder();
                if (binder == null) {
                    streamingListener = null;
                } else {
                    IInterface localInterface =
                            binder.queryLocalInterface("com.google.android.gms.ads.internal.request.INonagonStreamingResponseListener");
                    if (localInterface instanceof StreamingResponseListener) {
                        streamingListener = (StreamingResponseListener) localInterface;
                    } else {
                        streamingListener = new StreamingResponseListenerProxy(binder);
                    }
                }
                resumeStreamingResponse(id, streamingListener);
                reply.writeNoException();
                return true;
            }
            default:
                return false;
        }
    }

}
