package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Bridges a service reply to the task: a non-null status fails it, otherwise the result completes
 * it.
 */
public final class CompletionCallback<ResultT, CallbackT> implements ResultCallback<ResultT> {
  private final BaseAuthOperation<ResultT, CallbackT> client;
  private final d6.j_2<ResultT> completionSource;

  public CompletionCallback(
          BaseAuthOperation<ResultT, CallbackT> client, d6.j_2<ResultT> completionSource) {
    this.client = client;
    this.completionSource = completionSource;
  }
  @Override public final void onResult(ResultT result, Status status) {
    a5.q_2.l(this.completionSource, "completion source cannot be null");
    // Any non-null status counts as failure, even if a result is also present.
    if (status != null) {
      // Preference order: failureResponse first, then failureCredential, then the plain status.
      if (client.failureResponse != null) {
        // The user is attached only for the two reauthenticate operation names; every other
        // operation passes null.
        completionSource.b(AuthExceptions.forCredential(
                FirebaseAuth.getInstance(client.app),
                client.failureResponse,
                ("reauthenticateWithCredential".equals(client.operationName())
                        || "reauthenticateWithCredentialWithData".equals(
                                this.client.operationName()))
                        ? this.client.user
                        : null));
      } else if (client.failureCredential != null) {
        completionSource.b(AuthExceptions.forCredentialStatus(
                status, client.failureCredential, client.failureEmail, client.failureTenantId));
      } else {
        completionSource.b(AuthExceptions.forStatus(status));
      }
      return;
    }

    // Reached only when status is null.
    completionSource.c(result);
  }
}
