/*
 * Checks that the API key is non-empty when the builder is created, then builds ApiKeyOptions from
 * it; this is how code can obtain options without calling their package-private constructor.
 */
package auth.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class ApiKeyOptionsBuilder {
  private String apiKey;

  public ApiKeyOptionsBuilder(String apiKey) {
    this.apiKey = Preconditions.checkNotEmpty(apiKey);
  }

  public final ApiKeyOptions build() {
    return new ApiKeyOptions(apiKey);
  }
}
