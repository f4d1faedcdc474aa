package auth.internal;

import com.google.android.gms.common.api.UnsupportedApiCallException;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Retries an operation, with its cache skipped, when the task failed with
 * UnsupportedApiCallException; otherwise passes the task through.
 */
final class ReauthContinuation implements Continuation {
  private final AuthApiClient client;
  private final AuthOperation operation;
  ReauthContinuation(AuthApiClient client, AuthOperation operation) {
    this.client = client;
    this.operation = operation;
  }
  @Override public final Object then(Task task) throws Exception {
    if (task.getException() instanceof UnsupportedApiCallException) {
      return client.executeRead(operation.withSkipCache());
    }
    // Success and other failures come back unchanged.
    return task;
  }
}
