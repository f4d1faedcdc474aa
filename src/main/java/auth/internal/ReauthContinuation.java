package auth.internal;

/**
 * Retries an operation, with its cache skipped, when the task failed with y4.o_2; otherwise passes
 * the task through.
 */
final class ReauthContinuation implements d6.a_2 {
  private final AuthApiClient client;
  private final AuthOperation operation;
  ReauthContinuation(AuthApiClient client, AuthOperation operation) {
    this.client = client;
    this.operation = operation;
  }
  @Override public final Object a(d6.i_2 task) throws Exception {
    if (task.n() instanceof y4.o_2) {
      return client.executeRead(operation.withSkipCache());
    }
    // Success and other failures come back unchanged.
    return task;
  }
}
