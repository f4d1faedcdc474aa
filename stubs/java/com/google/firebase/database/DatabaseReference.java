// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database, not served
// here): a location in the in-memory tree (see Repo), with the writes the app makes. A write is
// applied at once, as the SDK applies local writes; its listeners and tasks complete on the main
// looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    /**
     * Path characters are not checked here; the SDK throws DatabaseException for '.', '#', '$',
     * '[' or ']' in a path.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Repo.join(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap(path, value), null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a path relative to this location; all of them are written as one update. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        return write(relative(update), null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        write(relative(update), listener);
    }

    private Map<List<String>, Object> relative(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            writes.put(Repo.join(path, entry.getKey()), entry.getValue());
        }
        return writes;
    }

    private Task<Void> write(Map<List<String>, Object> writes, CompletionListener listener) {
        Repo.write(writes);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        Repo.post(() -> {
            if (listener != null) listener.onComplete(null, this);
            source.setResult(null);
        });
        return source.getTask();
    }
}
