/*
 * Single-method test that accepts or rejects a string.
 */
package auth.internal;

public interface StringPredicate {
  public boolean accepts(String str);
}
