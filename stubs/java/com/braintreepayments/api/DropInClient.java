// Stand-in for com.braintreepayments.api.DropInClient (Braintree Drop-in, billing; not served).
// Launching Drop-in ends, on the main looper, in the activity's onActivityResult as the real
// Drop-in screen would end it: by default the user cancelled (RESULT_CANCELED, no data), so nothing
// is paid. Only a test's own call to setNextResult makes the next launch return a payment method
// (RESULT_OK with a DropInResult under DropInResult.EXTRA_DROP_IN_RESULT).
package com.braintreepayments.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DropInClient {

    private static DropInResult nextResult;

    private final String authorization;
    private final DropInRequest dropInRequest;

    public DropInClient(Context context, String authorization, DropInRequest dropInRequest) {
        this.authorization = authorization;
        this.dropInRequest = dropInRequest;
    }

    /**
     * Test hook (not in the SDK): the next launch returns this payment method, as if the user had
     * chosen it; it is used once. A null type clears it, so the next launch is cancelled again.
     */
    public static synchronized void setNextResult(String nonce, DropInPaymentMethod type, String description) {
        nextResult = type == null ? null : new DropInResult(type, nonce, description);
    }

    private static synchronized DropInResult takeNextResult() {
        DropInResult result = nextResult;
        nextResult = null;
        return result;
    }

    /**
     * The authorization and the request options are stored but never read here, unlike the SDK,
     * where they decide what the Drop-in screen offers.
     */
    public void launchDropInForResult(FragmentActivity activity, int requestCode) {
        DropInResult result = takeNextResult();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (result == null) {
                deliverResult(activity, requestCode, Activity.RESULT_CANCELED, null);
            } else {
                deliverResult(activity, requestCode, Activity.RESULT_OK,
                        new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, result));
            }
        });
    }

    /** What the framework does when the launched activity finishes with a result. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
