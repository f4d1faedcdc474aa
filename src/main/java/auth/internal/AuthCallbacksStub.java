/*
 * Decodes incoming binder transactions for the auth callbacks interface. Each transaction code is
 * mapped to one AuthCallbacks method, and that method's arguments are first unmarshalled from the
 * source parcel. Subclasses supply the callback implementations, so a result sent by the remote
 * service becomes a plain method call here.
 */
package auth.internal;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import auth.PhoneAuthCredential;
import authapi.BinderStub;
import authapi.CreatePayload;
import authapi.LinkPayload;
import authapi.ParcelHelper;
import authapi.ProfilePayload;
import authapi.SignInPayload;
import authapi.TokenPayload;
import authapi.UserPayload;

public abstract class AuthCallbacksStub extends BinderStub implements AuthCallbacks {
  public AuthCallbacksStub() {
    // Passes the descriptor of the remote callbacks interface to the base stub; it must match the
    // descriptor the sending side uses.
    super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
  }

  @Override
  protected final boolean dispatchTransaction(int code, Parcel source, Parcel replyParcel, int flags)
      throws RemoteException {
    // Arguments are read in the order the sender wrote them. Codes 2 and 12 carry two parcelables
    // back to back, so swapping their reads would mis-parse the parcel.
    switch (code) {
      case 1:
        onSignInResult(ParcelHelper.readParcelable(source, SignInPayload.CREATOR));
        break;
      case 2:
        onUserResult(ParcelHelper.readParcelable(source, SignInPayload.CREATOR),
            ParcelHelper.readParcelable(source, UserPayload.CREATOR));
        break;
      case 3:
        onProfileResult(ParcelHelper.readParcelable(source, ProfilePayload.CREATOR));
        break;
      case 4:
        onLinkResult(ParcelHelper.readParcelable(source, LinkPayload.CREATOR));
        break;
      case 5:
        onFailure(ParcelHelper.readParcelable(source, Status.CREATOR));
        break;
      case 6:
        onSuccess();
        break;
      case 7:
        onComplete();
        break;
      case 8:
        // Codes 8, 9 and 11 carry a single plain string read straight from the parcel, not a
        // parcelable.
        onEmailResult(source.readString());
        break;
      case 9:
        onTokenLookupResult(source.readString());
        break;
      case 10:
        onPhoneCredentialResult(ParcelHelper.readParcelable(source, PhoneAuthCredential.CREATOR));
        break;
      case 11:
        onSecretResult(source.readString());
        break;
      case 12:
        onPhoneResult(
            ParcelHelper.readParcelable(source, Status.CREATOR),
            ParcelHelper.readParcelable(source, PhoneAuthCredential.CREATOR));
        break;
      case 13:
        // Codes 6, 7 and 13 carry no payload, so nothing is read from the parcel.
        onCancel();
        break;
      case 14:
        onCreateResult(ParcelHelper.readParcelable(source, CreatePayload.CREATOR));
        break;
      case 15:
        onTokenResult(ParcelHelper.readParcelable(source, TokenPayload.CREATOR));
        break;
      default:
        // Unrecognised codes return false to report the transaction as unhandled; every listed
        // code breaks out and returns true.
        return false;
    }

    return true;
  }
}
