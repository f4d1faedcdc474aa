// Stands in for firebase-auth's com.google.firebase.auth.MultiFactorResolver (the `auth` package
// is the tree's renamed com.google.firebase.auth); only its type is named here.
package auth;

public class SecondaryProvider {
}
