// Stands in for firebase-auth-api's base of the auth service operations (an obfuscated zz* class):
// holds what an operation is given and what the auth service answers, runs onExecute when the
// service sends the user, and completes the operation's task through its resultCallback.
package auth.internal;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

import app.auth.AuthOperationResult;
import app.auth.SignInResponse;
import auth.AuthCredential;
import auth.PhoneAuthCredential;
import auth.Response;
import authapi.CreatePayload;
import authapi.LinkPayload;
import authapi.ProfilePayload;
import authapi.SignInPayload;
import authapi.TokenPayload;
import authapi.UserPayload;

public abstract class BaseAuthOperation<ResultT, CallbackT> implements AuthOperation<RemoteAuthContext, ResultT> {
    /** 1 for a read, 2 for a write. */
    final int methodType;
    boolean useLegacyApi;
    boolean skipFeatureCheck;
    final AuthCallbacks callbacks = new OperationCallbacks();
    ResultCallback<ResultT> resultCallback;
    FirebaseApp app;
    Response user;
    CallbackT resultListener;
    AuthOperationResult errorHandler;
    SignInPayload tokenResponse;
    UserPayload accountInfo;
    Object failureResponse;
    AuthCredential failureCredential;
    String failureEmail;
    String failureTenantId;
    TaskCompletionSource<ResultT> completionSource;
    final Map<TaskCompletionSource<ResultT>, SignInResponse> userCache = new HashMap<>();

    BaseAuthOperation(int methodType) {
        this.methodType = methodType;
    }

    public abstract void onExecute();

    final BaseAuthOperation<ResultT, CallbackT> withApp(FirebaseApp app) {
        this.app = app;
        return this;
    }

    final BaseAuthOperation<ResultT, CallbackT> withUser(Response user) {
        this.user = user;
        return this;
    }

    final BaseAuthOperation<ResultT, CallbackT> withResultListener(CallbackT resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    final BaseAuthOperation<ResultT, CallbackT> withErrorHandler(AuthOperationResult errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    @Override
    public final AuthOperation<RemoteAuthContext, ResultT> withSkipCache() {
        skipFeatureCheck = true;
        return this;
    }

    @Override
    public final AuthOperation<RemoteAuthContext, ResultT> withRetry() {
        useLegacyApi = true;
        return this;
    }

    final void setResult(ResultT result) {
        resultCallback.onResult(result, null);
    }

    final void fail(Status status) {
        resultCallback.onResult(null, status);
    }

    /** The service's answers: the user runs onExecute, a failure fails the task. */
    private final class OperationCallbacks extends AuthCallbacksStub {
        @Override public void onSignInResult(SignInPayload response) {
            tokenResponse = response;
            onExecute();
        }

        @Override public void onUserResult(SignInPayload response, UserPayload userInfo) {
            tokenResponse = response;
            accountInfo = userInfo;
            onExecute();
        }

        @Override public void onFailure(Status status) {
            fail(status);
        }

        /**
         * These answers are dropped in this stub, while firebase-auth-api's callback stores each
         * one and goes on to complete the operation.
         */
        @Override public void onCreateResult(CreatePayload response) {}
        @Override public void onLinkResult(LinkPayload response) {}
        @Override public void onPhoneResult(Status status, PhoneAuthCredential credential) {}
        @Override public void onComplete() {}
        @Override public void onCancel() {}
        @Override public void onTokenResult(TokenPayload response) {}
        @Override public void onEmailResult(String email) {}
        @Override public void onSuccess() {}
        @Override public void onProfileResult(ProfilePayload response) {}
        @Override public void onPhoneCredentialResult(PhoneAuthCredential credential) {}
        @Override public void onSecretResult(String secret) {}
        @Override public void onTokenLookupResult(String userInfo) {}
    }
}
