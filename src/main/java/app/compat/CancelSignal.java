package app.compat;

import android.os.CancellationSignal;

/**
 * Cancellation helper that runs a listener and, when set, an android.os.CancellationSignal, with
 * each cancel taking effect at most once.
 */
public final class CancelSignal {

    public interface OnCancelListener {

        void onCancel();
    }

    private boolean canceled;

    private OnCancelListener onCancelListener;

    private boolean cancelInProgress;

    private Object cancellationSignal;

    /**
     * Waits for for a {@link #cancel()} operation to complete.
     */
    private void waitForCancellation() {
        while (cancelInProgress) {
            try {
                wait();
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Cancels the operation and signals the cancellation listener.
     * If the operation has not yet started, then it will be canceled as soon as it does.
     */
    public void cancel() {
        OnCancelListener listener;
        Object signal;

        // The flag and both targets are read under the lock, but the callbacks run outside it so a
        // listener may call back into this object without deadlock.
        synchronized (this) {
            if (canceled) {
                return;
            }
            // Set before the callbacks run so a second cancel() returns at once and the listener
            // fires only once.
            canceled = true;
            cancelInProgress = true;
            listener = onCancelListener;
            signal = cancellationSignal;
        }

        try {
            if (listener != null) {
                listener.onCancel();
            }
            if (signal != null) {
                ((CancellationSignal) signal).cancel();
            }
        } finally {
            // Cleared in finally so waiters in setOnCancelListener are released even if a callback
            // throws.
            synchronized (this) {
                cancelInProgress = false;
                notifyAll();
            }
        }
    }

    /**
     * Sets the cancellation listener to be called when canceled.
     * If {@link CancelSignal#cancel()} has already been called, then the provided
     * listener is invoked immediately.
     * This method is guaranteed that the listener will not be called after it
     * has been removed.
     * @param listener The cancellation listener, or null to remove the current listener.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        synchronized (this) {
            // Blocks while a cancel is running, so a listener being replaced or removed cannot
            // still be called afterwards.
            waitForCancellation();

            if (onCancelListener == listener) {
                return;
            }
            onCancelListener = listener;
            if (!canceled || listener == null) {
                return;
            }
        }
        // Called outside the lock for an already canceled signal, matching how cancel() runs
        // listeners.
        listener.onCancel();
    }
}
