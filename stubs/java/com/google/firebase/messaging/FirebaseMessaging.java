// Stand-in for com.google.firebase.messaging.FirebaseMessaging (firebase-messaging, not served
// here): there is no push service, so topics are kept in a set and the registration token is one
// made up once per process. Tasks complete on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());
    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        // Unchecked here; the SDK throws IllegalArgumentException for a topic name not matching
        // [a-zA-Z0-9-_.~%]{1,900}.
        topics.add(topic);
        return completed(null);
    }

    public Task<String> getToken() {
        return completed(token);
    }

    /** Stand-in only (no SDK counterpart): the topics subscribed so far, for the tests. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    private static <T> Task<T> completed(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        return source.getTask();
    }
}
