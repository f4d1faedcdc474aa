/*
 * Defines a binder interface with one call, onReceiveResult, plus its Stub and Proxy, so a result
 * code and an optional Bundle can reach a receiver in this or another process. asInterface returns
 * the local object when the binder lives in the same process and otherwise wraps it in a Proxy.
 * The Proxy's write order must match the read order in onTransact.
 */
package b;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {
  void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException;

  abstract class Stub extends Binder implements IResultReceiver {
    private static class Proxy implements IResultReceiver {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      // Sends the result to the remote receiver as a one-way transaction.
      @Override
      public void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
          data.writeInt(resultCode);
          // A leading 1 or 0 tells the reader whether a Bundle follows, so a null Bundle can be
          // sent.
          if (resultData != null) {
            data.writeInt(1);
            resultData.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // With FLAG_ONEWAY and no reply parcel the caller does not wait for the receiver to run.
          remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }

    public Stub() {
      attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    public static IResultReceiver asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
      if (iin != null && iin instanceof IResultReceiver) {
        return (IResultReceiver) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString("android.support.v4.os.IResultReceiver");
          return true;

        case FIRST_CALL_TRANSACTION:
          data.enforceInterface("android.support.v4.os.IResultReceiver");
          // Reads in the order the Proxy writes: result code, then the flag, then the Bundle only
          // when the flag is non-zero.
          onReceiveResult(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
          return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
  }
}
