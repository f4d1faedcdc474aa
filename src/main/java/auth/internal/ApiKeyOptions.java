/*
 * Holds a required, non-empty API key as the immutable options for the auth API client. Equality
 * and hashing combine the key with the inherited flag. Copies are made by rebuilding through
 * ApiKeyOptionsBuilder rather than by field-by-field cloning.
 */
package auth.internal;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyOptions extends OptionsBase {
  private final String apiKey;

  ApiKeyOptions(String apiKey) {
    // checkNotEmpty throws on a null or empty key, so an instance never exists without a usable
    // key.
    this.apiKey = Preconditions.checkNotEmpty(apiKey, "A valid API key must be provided");
  }

  @Override
  public final Object clone() throws CloneNotSupportedException {
    return new ApiKeyOptionsBuilder(apiKey).build();
  }

  @Override
  public final OptionsBase copy() {
    try {
      return (ApiKeyOptions) clone();
    } catch (CloneNotSupportedException e) {
      // clone is implemented by rebuilding and does not actually throw, so the checked exception
      // is rethrown unchecked instead of being declared by copy.
      throw sneakyThrow(e);
    }
  }

  public final String getApiKey() {
    return apiKey;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == this) return true;
    if (!(obj instanceof ApiKeyOptions)) return false;

    ApiKeyOptions otherOptions = (ApiKeyOptions) obj;

    return Objects.equal(apiKey, otherOptions.apiKey)
        && flag == otherOptions.flag;
  }

  @Override
  public final int hashCode() {
    // (1 ^ flag) adds 1 when the flag is false and 0 when it is true, so options that differ only
    // in the flag hash differently, in line with equals.
    return Objects.hashCode(apiKey)
        + (1 ^ (flag ? 1 : 0));
  }

  // Rethrows the checked exception unchanged.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
