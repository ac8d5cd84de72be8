// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DataSnapshot.
// Written from the app's calls; not the library's code. Holds the value of a path as it was when
// the snapshot was taken (the tree's values are never changed in place).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final List<String> mPath;
    private final Object mValue;

    DataSnapshot(List<String> path, Object value) {
        mPath = path;
        mValue = value;
    }

    // The last segment of the path; null at the root.
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    public DataSnapshot child(String path) {
        List<String> childPath = DatabaseReference.childPath(mPath, path);
        return new DataSnapshot(childPath, FirebaseDatabase.valueAt(mValue, childPath, mPath.size()));
    }

    // The children in key order; none for a leaf or an absent node.
    public Iterable<DataSnapshot> getChildren() {
        if (!(mValue instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : BeanMapper.node(mValue).entrySet()) {
            List<String> childPath = new ArrayList<>(mPath);
            childPath.add(entry.getKey());
            children.add(new DataSnapshot(childPath, entry.getValue()));
        }
        return children;
    }

    // String, Long, Double, Boolean, Map<String, Object> or List<Object>; null when absent.
    public Object getValue() {
        return BeanMapper.toPlain(mValue);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) BeanMapper.convert(mValue, valueType);
    }
}
