package auth.internal;

import auth.d0_2;

/**
 * Delivers a result or failure to the callbacks; what args holds depends on the implementation.
 */
interface ResultDispatcher {
  void dispatch(d0_2 callbacks, Object... args);
}
