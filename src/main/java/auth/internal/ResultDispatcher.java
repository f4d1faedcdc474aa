/*
 * Sends one pending entry to a phone-auth callbacks object, with optional arguments.
 */
package auth.internal;

import auth.PhoneAuthCallbacks;

interface ResultDispatcher {
  void dispatch(PhoneAuthCallbacks callbacks, Object... args);
}
