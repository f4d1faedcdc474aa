// Stands in for firebase-auth-api's base of the auth API client (an obfuscated zz* class): runs an
// operation's task call on the loaded client, the module one where there is one.
package auth.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class ApiClientBase<O extends Api.ApiOptions> {

    abstract Future<ClientLoadResult<O>> initClientFuture();

    final <A extends Api.AnyClient, ResultT> Task<ResultT> executeRead(AuthOperation<A, ResultT> operation) {
        try {
            return client().doRead(operation.buildTask());
        } catch (ExecutionException | InterruptedException e) {
            return Tasks.forException(e);
        }
    }

    final <A extends Api.AnyClient, ResultT> Task<ResultT> executeWrite(AuthOperation<A, ResultT> operation) {
        try {
            return client().doWrite(operation.buildTask());
        } catch (ExecutionException | InterruptedException e) {
            return Tasks.forException(e);
        }
    }

    private GoogleApi<O> client() throws ExecutionException, InterruptedException {
        ClientLoadResult<O> result = initClientFuture().get();
        return result.moduleClient != null ? result.moduleClient : result.loaderClient;
    }
}
