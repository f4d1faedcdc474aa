// Stand-in for com.google.firebase.database.DataSnapshot (firebase-database, not served here): an
// immutable view of a location's data at the time of an event.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Repo.get(node, Repo.parsePath(path)));
    }

    public boolean exists() {
        return node != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : Repo.children(node).entrySet()) {
            children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    /** String, Boolean, Long, Double, a HashMap, an ArrayList (index keys), or null. */
    public Object getValue() {
        return Repo.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Repo.convert(getValue(), valueType);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
