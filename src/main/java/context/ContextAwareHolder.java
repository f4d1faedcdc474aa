package context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextAwareHolder {

  /**
   * Volatile so a context set on one thread is seen by addListener on another.
   */
  private volatile Context context;

  /**
   * Iteration works on a snapshot, so listeners added during a callback don't disturb the loop.
   * Adding the same listener twice is ignored.
   */
  private final Set<OnContextAvailableListener> listeners = new CopyOnWriteArraySet<>();

  /**
   * Add a new {@link OnContextAvailableListener}. If a {@link Context} is already set, the
   * listener is immediately called back with that {@link Context}.
   *
   * @param listener The listener to add
   */
  public void addListener(OnContextAvailableListener listener) {

    // The listener is still stored, so later setContext calls reach it as well.
    if (context != null) {
      // Context already available, call back immediately
      listener.onContextAvailable(context);
    }

    listeners.add(listener);
  }

  /**
   * Clear the cached {@link Context}.
   */
  public void clearContext() {
    context = null;
  }

  /**
   * Set the context and notify every registered listener with it.
   *
   * @param context The {@link Context} to set.
   */
  public void setContext(Context context) {

    // A null context is stored and passed to every listener as is.
    this.context = context;

    for (OnContextAvailableListener listener : listeners) {
      listener.onContextAvailable(context);
    }
  }
}
