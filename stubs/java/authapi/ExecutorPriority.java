// Stands in for firebase-auth-api's executor priority (an obfuscated zz* class with no public
// name).
package authapi;

public enum ExecutorPriority {
    DEFAULT
}
