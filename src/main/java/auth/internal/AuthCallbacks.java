/*
 * Callback interface the remote auth service calls to report the outcome of an operation. It has
 * one method per result shape, onFailure for a Status, and argument-free signals such as
 * onComplete, onCancel and onSuccess. Operations hand their inherited callbacks object to the
 * service call. Each method declares RemoteException because the interface extends IInterface.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import auth.PhoneAuthCredential;
import authapi.CreatePayload;
import authapi.LinkPayload;
import authapi.ProfilePayload;
import authapi.SignInPayload;
import authapi.TokenPayload;
import authapi.UserPayload;

public interface AuthCallbacks extends IInterface {
  void onCreateResult(CreatePayload response) throws RemoteException;
  void onLinkResult(LinkPayload response) throws RemoteException;
  void onFailure(Status status) throws RemoteException;
  void onPhoneResult(Status status, PhoneAuthCredential phoneAuthCredential) throws RemoteException;
  /**
   * Delivers the sign-in payload and the user payload together in one call.
   */
  void onUserResult(SignInPayload response, UserPayload userInfo) throws RemoteException;
  void onSignInResult(SignInPayload response) throws RemoteException;
  void onComplete() throws RemoteException;
  void onCancel() throws RemoteException;
  void onTokenResult(TokenPayload response) throws RemoteException;
  void onEmailResult(String email) throws RemoteException;
  void onSuccess() throws RemoteException;
  void onProfileResult(ProfilePayload response) throws RemoteException;
  void onPhoneCredentialResult(PhoneAuthCredential phoneAuthCredential) throws RemoteException;
  void onSecretResult(String s) throws RemoteException;
  void onTokenLookupResult(String userInfo) throws RemoteException;
}
