// Stands in for firebase-auth's internal listener of the operations on a signed-in user
// (com.google.firebase.auth.internal, an obfuscated zz* class), which AuthApiClient hands to them
// as result listener and as error handler.
package app.auth;

public interface AuthOperationResult extends SignInListener {
}
