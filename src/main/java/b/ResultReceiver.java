/*
 * Makes a result callback parcelable: writing it to a parcel sends a binder, and reading it back
 * yields a ResultReceiver whose receiver is the proxy to that binder. Results arriving at the
 * binder go to the protected onReceiveResult hook, posted to handler when one is set and called
 * directly otherwise.
 */
package b;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
  final Handler handler;
  final boolean local;
  IResultReceiver receiver;

  class Transport extends IResultReceiver.Stub {
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
      if (handler != null) {
        ResultReceiver.this.handler.post(ResultReceiver.this.new ResultRunnable(resultCode, resultData));
      } else {
        ResultReceiver.this.onReceiveResult(resultCode, resultData);
      }
    }
  }

  class ResultRunnable implements Runnable {
    final int resultCode;
    final Bundle resultData;

    ResultRunnable(int resultCode, Bundle resultData) {
      this.resultCode = resultCode;
      this.resultData = resultData;
    }

    @Override
    public void run() {
      ResultReceiver.this.onReceiveResult(this.resultCode, this.resultData);
    }
  }

  public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
    @Override
    public ResultReceiver createFromParcel(Parcel parcel) {
      return new ResultReceiver(parcel);
    }

    @Override
    public ResultReceiver[] newArray(int size) {
      return new ResultReceiver[size];
    }
  };

  protected void onReceiveResult(int resultCode, Bundle resultData) {
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // The lock makes concurrent writes share one Transport, created on the first write, so every
    // parcel from this instance carries the same binder.
    synchronized (this) {
      if (this.receiver == null) {
        this.receiver = new ResultReceiver.Transport();
      }
      parcel.writeStrongBinder(this.receiver.asBinder());
    }
  }

  ResultReceiver(Parcel parcel) {
    // A copy read from a parcel has no handler and is not local; its receiver is the remote end.
    this.local = false;
    this.handler = null;
    this.receiver = IResultReceiver.Stub.asInterface(parcel.readStrongBinder());
  }
}
