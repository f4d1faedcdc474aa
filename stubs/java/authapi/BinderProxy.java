// Stands in for firebase-auth-api's base binder proxy (an obfuscated zz* class): holds the remote
// binder and its interface descriptor, and sends one-way transactions.
package authapi;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    protected final void transact(int code, Parcel parcel) throws RemoteException {
        try {
            remote.transact(code, parcel, null, IBinder.FLAG_ONEWAY);
        } finally {
            parcel.recycle();
        }
    }
}
