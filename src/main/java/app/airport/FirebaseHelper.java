/*
 * Holds the app's Firebase database and storage roots and builds sign-in, user-loading and read
 * helpers on top of DatabaseRx. setDatabaseUrl fills the static database and storage references,
 * and the methods that use them need it to have run first. loadCurrentUser gets a user id and
 * token, either from stored preferences or from the backend, and then signs in through
 * authenticate. Offer cards are parsed from snapshots, and when a card names an image, that name
 * is replaced by a storage download URL.
 */
package app.airport;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import au.com.bravarel.perthairport.client.BackendClient;
import au.com.bravarel.perthairport.universal.UserModel;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;

import com.google.android.gms.tasks.Task;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

import preferences.AuthPrefs;

import java.util.Map;

public final class FirebaseHelper {

    /**
     * One backend client is shared by all calls; it is used only when no stored credentials exist.
     */
    private final static BackendClient backendClient = new BackendClient();
    private static DatabaseReference database;
    private static StorageReference storage;

    /**
     * Writes value at the path location below ref through a one-entry multi-path update, so the
     * other children of ref are left untouched. The value must be non-null, because
     * ImmutableMap.Builder rejects null values.
     */
    public static void updateValue(DatabaseReference ref,
                                   String location,
                                   Object value,
                                   DatabaseReference.CompletionListener fireComplete) {

        Map<String, Object> childUpdates = new ImmutableMap.Builder<String, Object>()
                .put(location, value)
                .build();

        // The listener is passed through unchanged.
        ref.updateChildren(childUpdates, fireComplete);
    }

    /**
     * Signs in with the token. On success it also starts a one-off read of the fids node. On
     * failure it clears the stored token, so the next loadCurrentUser asks the backend again.
     */
    public static Observable<AuthResult> authenticate(String token) {
        return DatabaseRx.authToken(getDatabase(), token)
                .doOnNext(FirebaseHelper::onAuthenticated)
                .doOnError(FirebaseHelper::onAuthError);
    }

    private static void onAuthError(Throwable error) throws Exception {
        AuthPrefs.setAuthToken(null);
    }

    private static void onAuthenticated(AuthResult authResult) throws Exception {
        loadFids();
    }

    /**
     * Signs out of Firebase after a failed sign-in, so the retry starts afresh; emits true.
     */
    public static Observable<Boolean> signOut() {
        return Observable.fromCallable(() -> {
            FirebaseAuth.getInstance().signOut();
            return true;
        });
    }

    public static DatabaseReference getDatabase() {
        // Stays null until setDatabaseUrl has run; getReference and authenticate rely on it being
        // called first.
        return database;
    }

    public static DatabaseReference getReference(String refName,
                                                 Object... args) {
        // refName is a format string, e.g. getReference("users/%s", "42") gives the child
        // "users/42".
        return database.child(String.format(refName, args));
    }

    /**
     * Emits the user paired with the sign-in result. The backend path also saves the returned id
     * and token through saveUser. The stored path skips saving, because its values already came
     * from preferences.
     */
    public static Observable<Pair<UserModel, AuthResult>> loadCurrentUser() {

        String uid = AuthPrefs.getUserId();
        String accessToken = AuthPrefs.getAuthToken();

        Observable<UserModel> rxUser = backendClient.authenticate(uid)
                .doOnNext(FirebaseHelper::saveUser);

        // Stored credentials are used directly; otherwise the backend is asked for them
        if (accessToken != null && uid != null) {
            rxUser = Observable.just(new UserModel(uid, accessToken));
        }

        return rxUser
                .flatMap(FirebaseHelper::createUserPair);
    }

    private static void saveUser(UserModel userModel) throws Exception {

        Log.i("FirebaseHelper", "User ID = " + userModel.uid);
        AuthPrefs.setUserId(userModel.uid);
        AuthPrefs.setAuthToken(userModel.token);
    }

    /**
     * Zips the user with its sign-in, so the pair is emitted only after authenticate succeeds; a
     * sign-in error fails the whole stream.
     */
    private static ObservableSource createUserPair(UserModel userModel) throws Exception {
        return Observable.zip(
                Observable.just(userModel),
                authenticate(userModel.token),
                Pair::create);
    }

    /**
     * Resolves a path under the images storage folder to a download URL. Any failure is turned
     * into Uri.EMPTY, so this stream never errors.
     */
    private static Observable<Uri> downloadImageUri(String path) {
        return Observable.create((ObservableEmitter<Uri> emitter) -> {
            fetchImageUri(path, emitter);
        });
    }

    private static void fetchImageUri(String path,
                                      ObservableEmitter<Uri> emitter) throws Exception {
        storage.child(path)
                .getDownloadUrl()
                .addOnCompleteListener((Task<Uri> imgTsk) -> {
                    onImageUrl(emitter, imgTsk);
                });
    }

    private static void onImageUrl(ObservableEmitter<Uri> emitter,
                                   Task<Uri> imgTsk) {
        emitter.onNext(imgTsk.isSuccessful() ? imgTsk.getResult() : Uri.EMPTY);
        emitter.onComplete();
    }

    /**
     * Must run before any other database or storage access. It points database at the root of the
     * given database, and storage at the images folder of the default storage bucket.
     */
    public static void setDatabaseUrl(String databaseUrl) {

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(databaseUrl);
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

        database = firebaseDatabase.getReference();
        storage = firebaseStorage.getReference("images");
    }

    /**
     * Emits the current connection flag once and then completes, because it uses a single read
     * rather than a continuous stream.
     */
    public static Observable<Boolean> observeConnected() {
        return DatabaseRx.singleValue(getReference(".info/connected"))
                .map(FirebaseHelper::readBoolean);
    }

    private static Boolean readBoolean(DataSnapshot snapshot) throws Exception {
        return snapshot.getValue(Boolean.class);
    }

    /**
     * Does the same one-entry update as updateValue but with no completion listener, so failures
     * are not reported to the caller.
     */
    public static void setValue(DatabaseReference nodeRef,
                                String location,
                                Object value) {
        Map<String, Object> childUpdates = new ImmutableMap.Builder<String, Object>()
                .put(location, value)
                .build();

        // Written with no completion listener.
        nodeRef.updateChildren(childUpdates);
    }

    private static RetailOfferCardInfo attachImage(RetailOfferCardInfo offerCardInfo,
                                                   Uri uri) throws Exception {
        offerCardInfo.image = uri.toString();
        return offerCardInfo;
    }

    public static void loadFids() {

        // Subscribed with no handlers: the snapshot is read once and is not used here.
        DatabaseRx.singleValue(getReference("fids"))
                .subscribe();
    }

    /**
     * Emits nothing for an empty node. Otherwise the card's uid is set from the snapshot key. If
     * the card names an image, the emitted card carries the download URL string in place of the
     * stored path, or the string form of Uri.EMPTY if the lookup failed.
     */
    public static Observable<RetailOfferCardInfo> parseOfferCard(DataSnapshot snapshot) {

        if (snapshot.getValue() == null)
            return Observable.empty();

        RetailOfferCardInfo cardInfo = RetailOfferCardInfo.fromJson((Map) snapshot.getValue());
        cardInfo.uid = snapshot.getKey();

        if (!TextUtils.isEmpty(cardInfo.image)) {
            return Observable.zip(
                    Observable.just(cardInfo),
                    downloadImageUri(cardInfo.image),
                    FirebaseHelper::attachImage);
        }

        return Observable.just(cardInfo);

    }

}
