/*
 * Turns each public auth action into an operation object, runs it on the loaded client and returns
 * its Task. Each action method builds the operation and attaches the FirebaseApp. It attaches the
 * user when the action targets an existing one, then the listener; user-targeted actions also
 * register the listener as error handler. It runs the operation with executeWrite, or executeRead
 * for getAccessToken, and passes the Task through continueWithReauth. The client connection is
 * loaded in the background by a ClientLoadCallable, and buildFirebaseUser turns a service user
 * payload into the SignInResponse that operations give to listeners.
 */
package auth.internal;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.auth.SignInListener;

import app.auth.AuthOperationResult;
import app.auth.ProviderEntry;
import app.auth.SecondFactorConverter;
import app.auth.SignInResponse;
import app.auth.UserMetadata;
import auth.AuthCallbackMarker;
import auth.AuthCredential;
import auth.EmailAuthCredential;
import auth.GetTokenResult;
import auth.PhoneAuthCredential;
import auth.Response;
import authapi.ExecutorFactory;
import authapi.ExecutorPriority;
import authapi.ProviderUserInfo;
import authapi.UserPayload;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public final class AuthApiClient extends ApiClientBase<ApiKeyOptions> {
	/**
	 * Pending load of the client handles. It is set once in the constructor and returned by every
	 * later initClientFuture call.
	 */
	private final    Future<ClientLoadResult<ApiKeyOptions>> clientFuture;
    private final    Context context;
    private final    ApiKeyOptions config;

    AuthApiClient(Context context, ApiKeyOptions config) {
        this.context = context;
        this.config = config;
        // clientFuture is still null at this point, so initClientFuture submits a new load instead
        // of returning the field.
        clientFuture = initClientFuture();
    }

    /**
     * If the task fails with UnsupportedApiCallException, the operation runs again once as a read
     * with the skip-cache copy.
     */
    private final <ResultT> Task<ResultT> continueWithReauth(Task<ResultT> task, AuthOperation<RemoteAuthContext, ResultT> operation) {
        return task.continueWithTask(new ReauthContinuation(this, operation));
    }

    /**
     * Builds the user object from a service payload. The entry list starts with an entry for the
     * payload itself, tagged "firebase", followed by one entry per provider info in payload order.
     * A null or empty provider list gives a single-entry list, and two providers give three
     * entries. Metadata, the signed-in flag, the IdP credential and the converted second factors
     * are then set from the payload.
     */
    static SignInResponse buildFirebaseUser(FirebaseApp app, UserPayload userInfo) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(userInfo);
        List userInfos = new ArrayList<>();
        userInfos.add(new ProviderEntry(userInfo, "firebase"));
        List<ProviderUserInfo> list = userInfo.getProviderUserInfos();
        if ((list != null) && (!list.isEmpty())) {
            for (int i = 0; i < list.size(); i++) {
                userInfos.add(new ProviderEntry(list.get(i)));
            }
        }
        SignInResponse signInResponse = new SignInResponse(app, userInfos);
        signInResponse.setMetadata(new UserMetadata(userInfo.getLastSignInTimestamp(), userInfo.getCreationTimestamp()));
        signInResponse.setSignedIn(userInfo.isSignedIn());
        signInResponse.setIdpCredential(userInfo.getIdpCredential());
        signInResponse.setSecondFactors(SecondFactorConverter.convert(userInfo.getSecondFactors()));
        return signInResponse;
    }

    /**
     * Returns the existing future when one is set; otherwise it submits a ClientLoadCallable to
     * the default-priority executor. The callable reads config and context, so both must be
     * assigned before the first call, and the constructor assigns them first.
     */
    @Override final Future<ClientLoadResult<ApiKeyOptions>> initClientFuture() {
        if (clientFuture != null) {
            return clientFuture;
        }
        ClientLoadCallable callable = new ClientLoadCallable(config, context);
        return ExecutorFactory.getInstance().getExecutor(ExecutorPriority.DEFAULT).submit(callable);
    }

    /**
     * Sign-in actions attach no user and no error handler, unlike the link and reauthenticate
     * methods below.
     */
    public final Task<AuthCallbackMarker> signInWithIdpCredential(FirebaseApp app, AuthCredential authCredential, String tenantId, SignInListener signInResult) {
        final IdpSignInOperation operation = new IdpSignInOperation(authCredential, tenantId);
        operation.withApp(app);
        operation.withResultListener(signInResult);
        return continueWithReauth(executeWrite(operation), operation); }

    public final Task<AuthCallbackMarker> signInWithEmailCredential(FirebaseApp app, EmailAuthCredential emailAuthCredential, SignInListener signInResult) {
        final SendSignInLinkOperation operation = new SendSignInLinkOperation(emailAuthCredential);
        operation.withApp(app);
        operation.withResultListener(signInResult);
        return continueWithReauth(executeWrite(operation), operation);
    }

    /**
     * Links a credential to the user in response and picks the operation by credential type. Email
     * credentials split on whether they carry a sign-in link, phone credentials get
     * LinkPhoneOperation, and any other credential goes to LinkFederatedOperation. Each branch
     * wires the same callback as both listener and error handler.
     */
    public final Task<AuthCallbackMarker> linkCredentialToUser(FirebaseApp app, Response response, AuthCredential authCredential, AuthOperationResult reauthCallback) {
        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(reauthCallback);
        // If the user already has a provider with the credential's provider ID, the Task fails at
        // once with status 17015 and nothing is sent to the service. A null provider list skips
        // this check.
        List<String> providerIds = response.getProviders();
        if ((providerIds != null) && (providerIds.contains(authCredential.getProviderId()))) {
            return Tasks.forException(AuthExceptions.forStatus(new Status(17015)));
        }
        // With no sign-in link the email credential takes the password path; otherwise it takes the
        // email path.
        if ((authCredential instanceof EmailAuthCredential)) {
            EmailAuthCredential emailAuthCredential = (EmailAuthCredential) authCredential;
            if (!emailAuthCredential.hasSignInLink()) {
                final LinkPasswordOperation linkPasswordOperation = new LinkPasswordOperation(emailAuthCredential);
                linkPasswordOperation.withApp(app);
                linkPasswordOperation.withUser(response);
                linkPasswordOperation.withResultListener(reauthCallback);
                linkPasswordOperation.withErrorHandler(reauthCallback);
                return continueWithReauth(executeWrite(linkPasswordOperation), linkPasswordOperation);
            }
            final LinkEmailOperation linkEmailOperation = new LinkEmailOperation(emailAuthCredential);
            linkEmailOperation.withApp(app);
            linkEmailOperation.withUser(response);
            linkEmailOperation.withResultListener(reauthCallback);
            linkEmailOperation.withErrorHandler(reauthCallback);
            return continueWithReauth(executeWrite(linkEmailOperation), linkEmailOperation);
        }
        if ((authCredential instanceof PhoneAuthCredential)) {
            PhoneAuthCredential phoneAuthCredential = (PhoneAuthCredential) authCredential;
            final LinkPhoneOperation linkPhoneOperation = new LinkPhoneOperation(phoneAuthCredential);
            linkPhoneOperation.withApp(app);
            linkPhoneOperation.withUser(response);
            linkPhoneOperation.withResultListener(reauthCallback);
            linkPhoneOperation.withErrorHandler(reauthCallback);
            return continueWithReauth(executeWrite(linkPhoneOperation), linkPhoneOperation); }

        Preconditions.checkNotNull(app);
        Preconditions.checkNotNull(authCredential);
        Preconditions.checkNotNull(response);
        Preconditions.checkNotNull(reauthCallback);
        // Reached only for credentials that are neither EmailAuthCredential nor
        // PhoneAuthCredential.
        final LinkFederatedOperation linkFederatedOperation = new LinkFederatedOperation(authCredential);
        linkFederatedOperation.withApp(app);
        linkFederatedOperation.withUser(response);
        linkFederatedOperation.withResultListener(reauthCallback);
        linkFederatedOperation.withErrorHandler(reauthCallback);
        return continueWithReauth(executeWrite(linkFederatedOperation), linkFederatedOperation);
    }

    /**
     * The only action run with executeRead. The refresh token must be non-empty, or
     * AccessTokenOperation's constructor throws before any Task is created.
     */
    public final Task<GetTokenResult> getAccessToken(FirebaseApp app, Response response, String refreshToken, AuthOperationResult reauthCallback) {
        final AccessTokenOperation operation = new AccessTokenOperation(refreshToken);
        operation.withApp(app);
        operation.withUser(response);
        operation.withResultListener(reauthCallback);
        operation.withErrorHandler(reauthCallback);
        return continueWithReauth(executeRead(operation), operation);
    }

    /**
     * The credential and tenant are passed unchanged to PhoneSignInOperation, which rejects a null
     * credential.
     */
    public final Task<AuthCallbackMarker> signInWithPhoneNumber(FirebaseApp app, PhoneAuthCredential authCredential, String tenantId, SignInListener signInResult) {
        final PhoneSignInOperation operation = new PhoneSignInOperation(authCredential, tenantId);
        operation.withApp(app);
        operation.withResultListener(signInResult);
        return continueWithReauth(executeWrite(operation), operation);
    }

    public final Task<AuthCallbackMarker> signInWithEmailPassword(FirebaseApp app, String email, String password, SignInListener signInResult) {
        final PasswordSignInOperation operation = new PasswordSignInOperation(email, password);
        operation.withApp(app);
        operation.withResultListener(signInResult);
        return continueWithReauth(executeWrite(operation), operation);
    }

    /**
     * Reauthenticates the user in response with any credential type, optionally scoped to a
     * tenant.
     */
    public final Task<AuthCallbackMarker> reauthenticateWithCredential(FirebaseApp app, Response response, AuthCredential authCredential, String tenantId, AuthOperationResult reauthCallback) {
        final ReauthenticateWithCredentialCall call = new ReauthenticateWithCredentialCall(authCredential, tenantId);
        call.withApp(app);
        call.withUser(response);
        call.withResultListener(reauthCallback);
        call.withErrorHandler(reauthCallback);
        return continueWithReauth(executeWrite(call), call);
    }

    /**
     * linkEmailAuthCredential and linkPhoneCredential run the reauthenticate call classes, not the
     * Link*Operation classes that linkCredentialToUser uses.
     */
    public final Task<AuthCallbackMarker> linkEmailAuthCredential(FirebaseApp app, Response response, EmailAuthCredential emailAuthCredential, AuthOperationResult reauthCallback) {
        final ReauthenticateWithEmailLinkCall call = new ReauthenticateWithEmailLinkCall(emailAuthCredential);
        call.withApp(app);
        call.withUser(response);
        call.withResultListener(reauthCallback);
        call.withErrorHandler(reauthCallback);
        return continueWithReauth(executeWrite(call), call);
    }

    public final Task<AuthCallbackMarker> linkPhoneCredential(FirebaseApp app, Response response, PhoneAuthCredential phoneAuthCredential, String tenantId, AuthOperationResult reauthCallback) {
        final ReauthenticateWithPhoneCall call = new ReauthenticateWithPhoneCall(phoneAuthCredential, tenantId);
        call.withApp(app);
        call.withUser(response);
        call.withResultListener(reauthCallback);
        call.withErrorHandler(reauthCallback);
        return continueWithReauth(executeWrite(call), call);
    }

    /**
     * Email, password and tenant all go to one reauthenticate call bound to the user in response.
     */
    public final Task<AuthCallbackMarker> reauthenticateWithPassword(FirebaseApp app, Response response, String email, String password, String tenantId, AuthOperationResult reauthCallback) {
        final ReauthenticateWithEmailPasswordCall call = new ReauthenticateWithEmailPasswordCall(email, password, tenantId);
        call.withApp(app);
        call.withUser(response);
        call.withResultListener(reauthCallback);
        call.withErrorHandler(reauthCallback);
        return continueWithReauth(executeWrite(call), call);
    }

    /**
     * The secret, tenant and device session id are passed unchanged to SecretSignInOperation.
     */
    public final Task<AuthCallbackMarker> signInWithSecret(FirebaseApp app, String secret, String tenantId, String device2FaSessionId, SignInListener signInResult) {
        final SecretSignInOperation operation = new SecretSignInOperation(secret, tenantId, device2FaSessionId);
        operation.withApp(app);
        operation.withResultListener(signInResult);
        return continueWithReauth(executeWrite(operation), operation);
    }
}
