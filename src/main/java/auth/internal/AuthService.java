/*
 * Declares the remote auth operations that a client invokes across a binder. Each method takes a
 * request or credential object, or plain strings, together with an AuthCallbacks object. Outcomes
 * come back later through those callbacks instead of as return values, and any call can throw
 * RemoteException because it crosses processes. The reauthentication call classes use four of the
 * deprecated methods as their legacy path.
 */
package auth.internal;

import android.os.IInterface;
import android.os.RemoteException;

import auth.EmailAuthCredential;
import auth.PhoneAuthCredential;
import authapi.AnonymousSignUpRequest;
import authapi.AssertionRequest;
import authapi.CustomTokenRequest;
import authapi.EmailLinkRequest;
import authapi.EmailPasswordReauthRequest;
import authapi.IdpCredentialRequest;
import authapi.LinkFederatedCredentialRequest;
import authapi.PhoneReauthRequest;
import authapi.ReauthCredentialRequest;
import authapi.RevokeTokenRequest;

public interface AuthService extends IInterface {
  void signUpAnonymously(AnonymousSignUpRequest request, AuthCallbacks callbacks) throws RemoteException;
  void signInWithCustomToken(CustomTokenRequest request, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void fetchProvidersForEmail(String email, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void signInWithIdpCredential(IdpCredentialRequest request, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void signInWithEmailPassword(String email, String password, AuthCallbacks callbacks) throws RemoteException;

  /**
   * The reauthenticate methods are the new-path targets of the reauthentication calls. When the
   * legacy API is selected, those calls use signInWithIdpCredential, linkWithEmailLink,
   * signInWithEmailPassword or verifyPhoneCredential instead.
   */
  void reauthenticateWithCredential(ReauthCredentialRequest request, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void linkEmailPassword(String userName, String email, String password, AuthCallbacks callbacks) throws RemoteException;
  void verifyAssertion(AssertionRequest request, AuthCallbacks callbacks) throws RemoteException;
  void reauthenticateWithEmailLink(EmailLinkRequest request, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void sendEmailVerification(String token, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void linkIdpCredential(String userName, IdpCredentialRequest request, AuthCallbacks callbacks) throws RemoteException;
  void reauthenticateWithPhone(PhoneReauthRequest request, AuthCallbacks callbacks) throws RemoteException;
  void linkFederatedCredential(LinkFederatedCredentialRequest request, AuthCallbacks callbacks) throws RemoteException;
  void revokeToken(RevokeTokenRequest profile, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void linkWithEmailLink(EmailAuthCredential request, AuthCallbacks callbacks) throws RemoteException;
  void reauthenticateWithEmailPassword(EmailPasswordReauthRequest request, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void linkPhoneCredential(String userName, PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException;
  @Deprecated
  void verifyPhoneCredential(PhoneAuthCredential phoneAuthCredential, AuthCallbacks callbacks) throws RemoteException;
}
