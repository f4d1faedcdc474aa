// Stands in for firebase-auth-api's provider user record (an obfuscated zz* class with no public
// name), one per linked provider in the account info; only its type is named here.
package o5;

public final class s1_2 {
}
