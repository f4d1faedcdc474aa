// Stands in for firebase-auth-api's provider user record (an obfuscated zz* class with no public
// name), one per linked provider in the account info; only its type is named here.
package authapi;

public final class ProviderUserInfo {
}
