package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import o5.l1_2;
import o5.o1_2;
import o5.p1_2;
import o5.x1_2;

/**
 * Binder callback set; each remote operation answers through one of these methods.
 */
public interface AuthCallbacks extends IInterface {
  void onCreateResult(o5.h1_2 response) throws RemoteException;
  void onLinkResult(x1_2 response) throws RemoteException;
  void onFailure(Status status) throws RemoteException;
  void onPhoneResult(Status status, i7.b0_2 phoneAuthCredential) throws RemoteException;
  void onUserResult(p1_2 response, o1_2 userInfo) throws RemoteException;
  void onSignInResult(p1_2 response) throws RemoteException;
  /**
   * onComplete, onCancel and onSuccess carry no payload.
   */
  void onComplete() throws RemoteException;
  void onCancel() throws RemoteException;
  void onTokenResult(o5.j1_2 response) throws RemoteException;
  void onEmailResult(String email) throws RemoteException;
  void onSuccess() throws RemoteException;
  void onProfileResult(l1_2 response) throws RemoteException;
  void onPhoneCredentialResult(i7.b0_2 phoneAuthCredential) throws RemoteException;
  void onSecretResult(String s) throws RemoteException;
  void onTokenLookupResult(String userInfo) throws RemoteException;
}
