/*
 * Wraps Firebase sign-in and Realtime Database listeners as RxJava streams. Each public method
 * returns a cold Observable or Flowable that does its work only when subscribed, so each
 * subscription gets its own listener. The database streams attach a listener to the query and
 * forward its callbacks to the emitter. They also register a disposable that removes that same
 * listener when the subscriber disposes. Firebase failures become a ServiceException carrying the
 * Firebase message.
 */
package app.airport;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.core.view.Event;

import errors.ServiceException;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Predicate;

public class DatabaseRx {

    /**
     * Signs in to Firebase with a custom token each time the result is subscribed; it emits one
     * AuthResult and completes, or it errors.
     */
    static Observable<AuthResult> authToken(DatabaseReference db,
                                            String token) {
        return Observable.create((ObservableEmitter<AuthResult> emitter) -> {
            fetchAuthToken(token, emitter);
        });
    }

    private static void fetchAuthToken(String authToken,
                                       ObservableEmitter<AuthResult> emitter) throws Exception {
        // The completion listener runs once the sign-in task finishes, whether it succeeded or
        // failed.
        FirebaseAuth.getInstance().signInWithCustomToken(authToken)
                .addOnCompleteListener(tsk -> {
                    deliverTaskResult(emitter, tsk);
                });
    }

    private static void deliverTaskResult(ObservableEmitter<AuthResult> emitter,
                                          Task<AuthResult> tsk) {
        if (tsk.isSuccessful()) {
            emitter.onNext(tsk.getResult());
            emitter.onComplete();
        } else {
            // A failed task is reported with its exception's message wrapped in ServiceException;
            // no value is emitted and onComplete is not called.
            emitter.onError(new ServiceException(tsk.getException().getMessage()));
        }
    }

    /**
     * Reads the query once: it emits the current snapshot and then completes. Disposing before the
     * data arrives removes the listener.
     */
    public static Observable<DataSnapshot> singleValue(Query fireRef) {
        return Observable.create((ObservableEmitter<DataSnapshot> emitter) -> {
            observeSingleValue(fireRef, emitter);
        });
    }

    private static void observeSingleValue(Query fireRef,
                                           ObservableEmitter<DataSnapshot> emitter) throws Exception {
        ValueEventListener l = valueListener(fireRef, emitter, true);
        fireRef.addListenerForSingleValueEvent(l);
        // The same listener instance is captured, so the dispose action removes exactly the
        // listener added above.
        emitter.setDisposable(Disposables.fromAction(() -> {
            detachValueListener(fireRef, l);
        }));
    }

    private static void detachValueListener(Query fireRef, ValueEventListener l) throws Exception {
        fireRef.removeEventListener(l);
    }

    /**
     * Builds the listener shared by the single and continuous streams; once controls whether the
     * first snapshot also completes the emitter.
     */
    private static ValueEventListener valueListener(Query fireRef, ObservableEmitter<DataSnapshot> emitter, boolean once) {
        return new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation, for example when the database denies read access, ends the stream
                // with a ServiceException carrying Firebase's message.
                emitter.onError(new ServiceException(databaseError.getMessage()));
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                emitter.onNext(dataSnapshot);
                // Single reads complete after their one snapshot; continuous streams stay open.
                if (once)
                    emitter.onComplete();
            }
        };
    }

    /**
     * Emits the current snapshot and then a new one on every change to the query, and never
     * completes on its own. Only a cancellation error ends it, or disposal, which removes the
     * listener.
     */
    public static Observable<DataSnapshot> valueStream(Query fireRef) {
        return Observable.create((ObservableEmitter<DataSnapshot> emitter) -> {
            observeValue(fireRef, emitter);
        });
    }

    private static void observeValue(Query fireRef,
                                     ObservableEmitter<DataSnapshot> emitter) throws Exception {

        ValueEventListener l = valueListener(fireRef, emitter, false);
        fireRef.addValueEventListener(l);
        emitter.setDisposable(Disposables.fromAction(() -> {
            detachListener(fireRef, l);

        }));
    }

    private static void detachListener(Query ref,
                                       ValueEventListener l) throws Exception {
        ref.removeEventListener(l);
    }

    /**
     * Emits one ChildEvent per Firebase child callback, tagged with its event type. BUFFER keeps
     * every event until the subscriber requests it, so a slow consumer makes the queue grow
     * without bound rather than lose events.
     */
    public static Flowable<ChildEvent> childEvents(Query fireRef) {
        return Flowable.create((FlowableEmitter<ChildEvent> emitter) -> {
            attachChildListener(fireRef, emitter);
        }, BackpressureStrategy.BUFFER);
    }

    private static void attachChildListener(Query fireRef,
                                            FlowableEmitter<ChildEvent> emitter) throws Exception {
        ChildEventListener cl = fireRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                emitter.onError(new ServiceException(databaseError.getMessage()));
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
                emitter.onNext(new ChildEvent(dataSnapshot, Event.EventType.CHILD_CHANGED, previousChildKey));
            }

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
                emitter.onNext(new ChildEvent(dataSnapshot, Event.EventType.CHILD_ADDED, previousChildKey));
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {
                emitter.onNext(new ChildEvent(dataSnapshot, Event.EventType.CHILD_MOVED, previousChildKey));
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // Firebase passes no previous key for a removal, so previousKey is null for
                // CHILD_REMOVED events.
                emitter.onNext(new ChildEvent(dataSnapshot, Event.EventType.CHILD_REMOVED, null));
            }
        });
        // addChildEventListener returns the listener it was given, so this removes the listener
        // registered above when the subscriber disposes.
        emitter.setDisposable(Disposables.fromAction(() -> detachChildListener(fireRef, cl)));
    }

    private static void detachChildListener(Query fireRef,
                                            ChildEventListener cl) throws Exception {
        fireRef.removeEventListener(cl);
    }

    /**
     * Each filtered stream subscribes to its own childEvents, so it attaches a separate child
     * listener and drops events of the other types.
     */
    public static Flowable<ChildEvent> childAdded(Query fireRef) {
        return childEvents(fireRef)
                .filter(childTypeFilter(Event.EventType.CHILD_ADDED));
    }

    private static Predicate<ChildEvent> childTypeFilter(Event.EventType type) {
        return event -> matchesEventType(type, event);
    }

    private static boolean matchesEventType(Event.EventType type,
                                            ChildEvent val) throws Exception {
        return val.type == type;
    }

    public static Flowable<ChildEvent> childChanged(Query fireRef) {
        return childEvents(fireRef)
                .filter(childTypeFilter(Event.EventType.CHILD_CHANGED));
    }

    public static Flowable<ChildEvent> childRemoved(Query fireRef) {
        return childEvents(fireRef)
                .filter(childTypeFilter(Event.EventType.CHILD_REMOVED));
    }

    /**
     * Describes one child callback: the affected snapshot, which callback produced it, and the key
     * of the sibling before it. That key is null for the first child and is always null for
     * removals.
     */
    public static class ChildEvent {
        public DataSnapshot snapshot;
        public Event.EventType type;
        public String previousKey;

        ChildEvent(DataSnapshot snapshot,
                   Event.EventType type,
                   String previousKey) {
            this.snapshot = snapshot;
            this.type = type;
            this.previousKey = previousKey;
        }
    }
}
