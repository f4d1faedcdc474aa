/*
 * Dispatcher that reports a fixed Status as a verification failure, building the exception through
 * AuthExceptions.forStatus on each dispatch.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;

import auth.PhoneAuthCallbacks;

final class StatusFailureCallback implements ResultDispatcher {
  private final Status status;
  StatusFailureCallback(PendingResultOwner owner, Status status) {
    this.status = status;
  }
  @Override public final void dispatch(PhoneAuthCallbacks callbacks, Object... args) {
    callbacks.onVerificationFailed(AuthExceptions.forStatus(status));
  }
}
