// Stands in for firebase-auth-api's executor priority (an obfuscated zz* class with no public
// name).
package o5;

public enum h2_2 {
    a
}
