/*
 * Client-side proxy that marshals each AuthService call into a parcel and sends it over the
 * wrapped binder to the remote auth service. Every method follows the same steps: obtain a parcel
 * from the base class, write the arguments in parameter order, write the callbacks binder last,
 * then transact with that method's fixed code. The remote side reads the arguments in the same
 * order, so the write order and the codes together form the wire contract, and changing either
 * breaks the call.
 */
package auth.internal;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import auth.EmailAuthCredential;
import auth.PhoneAuthCredential;
import authapi.AnonymousSignUpRequest;
import authapi.AssertionRequest;
import authapi.BinderProxy;
import authapi.CustomTokenRequest;
import authapi.EmailLinkRequest;
import authapi.EmailPasswordReauthRequest;
import authapi.IdpCredentialRequest;
import authapi.LinkFederatedCredentialRequest;
import authapi.ParcelHelper;
import authapi.PhoneReauthRequest;
import authapi.ReauthCredentialRequest;
import authapi.RevokeTokenRequest;

public final class AuthServiceProxy extends BinderProxy implements AuthService {
  AuthServiceProxy(IBinder remote) {
    // Hands the remote binder and the service interface descriptor to the base proxy, which
    // supplies obtainParcel and transact.
    super(remote, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }

  @Override
  public final void signInWithCustomToken(CustomTokenRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    // Callbacks travel as a binder so the remote service can call back into this process;
    // AuthCallbacksStub decodes those replies.
    ParcelHelper.writeBinder(parcel, callbacks);
    // Codes are not sequential. Deprecated methods use codes below 30 (1, 2, 3, 8, 11, 12, 23, 24,
    // 29), and the other methods use 101 and above, so each code has to be copied exactly.
    transact(102, parcel);
  }

  @Override
  public final void fetchProvidersForEmail(String email, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    parcel.writeString(email);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(1, parcel);
  }

  @Override
  public final void signInWithIdpCredential(IdpCredentialRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(3, parcel);
  }

  @Override
  public final void signInWithEmailPassword(String email, String password, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // Email is written before password. Because the reader takes them in the same order, swapping
    // these two writes would swap the values on the remote side.
    parcel.writeString(email);
    parcel.writeString(password);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(8, parcel);
  }

  @Override
  public final void reauthenticateWithCredential(ReauthCredentialRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(103, parcel);
  }

  @Override
  public final void linkEmailPassword(String userName, String email, String password, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // Three strings go in fixed order (userName, email, password) ahead of the callbacks binder.
    parcel.writeString(userName);
    parcel.writeString(email);
    parcel.writeString(password);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(11, parcel);
  }

  @Override
  public final void verifyAssertion(AssertionRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(124, parcel);
  }

  @Override
  public final void sendEmailVerification(String token, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    parcel.writeString(token);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(2, parcel);
  }

  @Override
  public final void linkIdpCredential(String userName, IdpCredentialRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // Mixed arguments: the plain string goes first, then the request parcelable, then the
    // callbacks.
    parcel.writeString(userName);
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(12, parcel);
  }

  @Override
  public final void reauthenticateWithEmailLink(EmailLinkRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(129, parcel);
  }

  @Override
  public final void reauthenticateWithPhone(PhoneReauthRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(123, parcel);
  }

  @Override
  public final void signUpAnonymously(AnonymousSignUpRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // Anonymous sign-up uses code 101, the lowest of the request-object codes.
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(101, parcel);
  }

  @Override
  public final void linkFederatedCredential(LinkFederatedCredentialRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(112, parcel);
  }

  @Override
  public final void linkWithEmailLink(EmailAuthCredential request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // The EmailAuthCredential itself is written as the parcelable here, with no request wrapper
    // around it.
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(29, parcel);
  }

  @Override
  public final void reauthenticateWithEmailPassword(EmailPasswordReauthRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(108, parcel);
  }

  @Override
  public final void linkPhoneCredential(String userName, PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    parcel.writeString(userName);
    // The phone credential is written as a parcelable after the user name string, mirroring
    // linkIdpCredential's layout.
    ParcelHelper.writeParcelable(parcel, phoneAuthCredential);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(24, parcel);
  }

  @Override
  public final void revokeToken(RevokeTokenRequest request, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    ParcelHelper.writeParcelable(parcel, request);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(111, parcel);
  }

  @Override
  public final void verifyPhoneCredential(PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException {
    Parcel parcel = obtainParcel();
    // Only the credential and the callbacks are sent, with no user name or tenant, unlike
    // reauthenticateWithPhone's request.
    ParcelHelper.writeParcelable(parcel, phoneAuthCredential);
    ParcelHelper.writeBinder(parcel, callbacks);
    transact(23, parcel);
  }
}
