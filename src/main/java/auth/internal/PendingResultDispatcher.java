/*
 * Runnable that, while holding the lock on the owner's pending list, hands the first pending entry
 * to the dispatcher. An empty list dispatches nothing.
 */
package auth.internal;

final class PendingResultDispatcher implements Runnable {
  private final PendingResultOwner owner;
  private final ResultDispatcher listener;
  PendingResultDispatcher(PendingResultOwner owner, ResultDispatcher listener) {
    this.owner = owner;
    this.listener = listener;
  }
  @Override public final void run() {
    synchronized (owner.store.pending) {
      if (!owner.store.pending.isEmpty()) {
        listener.dispatch(owner.store.pending.get(0));
      }
    }
  }
}
