/*
 * Contract for an auth call: a name, a TaskApiCall builder, and skip-cache and retry modifiers
 * that return an operation.
 */
package auth.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.TaskApiCall;

public interface AuthOperation<A extends Api.AnyClient, ResultT> {
  public String operationName();
  public TaskApiCall<A, ResultT> buildTask();
  public AuthOperation<A, ResultT> withSkipCache();
  public AuthOperation<A, ResultT> withRetry();
}
