package auth.internal;

/**
 * Describes one remote call: its name, how to build it, and copies for the retry path.
 */
public interface AuthOperation<A extends y4.a_2.b_2, ResultT> {
  public String operationName();
  public com.google.android.gms.common.api.internal.f_2<A, ResultT> buildTask();
  public AuthOperation<A, ResultT> withSkipCache();
  public AuthOperation<A, ResultT> withRetry();
}
