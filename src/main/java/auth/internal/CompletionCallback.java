/*
 * Bridges a service result to a Task. A null status completes the operation's TaskCompletionSource
 * with the result. A non-null status fails it with an exception built from the failure details
 * stored on the operation.
 */
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CompletionCallback<ResultT, CallbackT> implements ResultCallback<ResultT> {
  private final BaseAuthOperation<ResultT, CallbackT> client;
  private final TaskCompletionSource<ResultT> completionSource;

  public CompletionCallback(
          BaseAuthOperation<ResultT, CallbackT> client, TaskCompletionSource<ResultT> completionSource) {
    this.client = client;
    this.completionSource = completionSource;
  }
  @Override public final void onResult(ResultT result, Status status) {
    Preconditions.checkNotNull(this.completionSource, "completion source cannot be null");
    // Failures are mapped in order: a stored failure response wins, then a stored failure
    // credential with its email and tenant, then the bare status. Only the two reauthenticate
    // operation names attach the operation's user to the credential exception.
    if (status != null) {
      if (client.failureResponse != null) {
        completionSource.setException(AuthExceptions.forCredential(
                FirebaseAuth.getInstance(client.app),
                client.failureResponse,
                ("reauthenticateWithCredential".equals(client.operationName())
                        || "reauthenticateWithCredentialWithData".equals(
                                this.client.operationName()))
                        ? this.client.user
                        : null));
      } else if (client.failureCredential != null) {
        completionSource.setException(AuthExceptions.forCredentialStatus(
                status, client.failureCredential, client.failureEmail, client.failureTenantId));
      } else {
        completionSource.setException(AuthExceptions.forStatus(status));
      }
      return;
    }

    completionSource.setResult(result);
  }
}
