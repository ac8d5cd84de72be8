// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): FirebaseDatabase.
// Written from the app's calls; not the library's code. The whole database is one tree in the memory
// of this process (nothing is sent anywhere); value listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> mRegistrations = new ArrayList<>();
    // A node is a TreeMap of its children in key order, a leaf is a String, Long, Double or Boolean;
    // null is nothing. Maps are never changed once in the tree: a write builds new maps along its
    // path, so a snapshot just keeps the value it was given.
    private Object mRoot;

    private FirebaseDatabase() {
    }

    /**
     * Needs no FirebaseApp, unlike the library, whose getInstance throws IllegalStateException
     * when the default FirebaseApp is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized void write(List<String> path, Object stored) {
        Object before = mRoot;
        mRoot = replace(mRoot, path, 0, stored);
        for (Registration registration : mRegistrations) {
            if (registration.firstCallPending) {
                continue; // its first call, still to come, brings the value as it is then
            }
            Object after = valueAt(mRoot, registration.path, 0);
            if (!Objects.equals(valueAt(before, registration.path, 0), after)) {
                post(registration, after);
            }
        }
    }

    /**
     * No security rules apply here, so onCancelled is never called, unlike the library, which
     * calls it when a read is denied.
     */
    synchronized void addListener(List<String> path, ValueEventListener listener) {
        final Registration registration = new Registration(path, listener);
        mRegistrations.add(registration);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DataSnapshot snapshot;
                synchronized (FirebaseDatabase.this) {
                    registration.firstCallPending = false;
                    snapshot = new DataSnapshot(registration.path, valueAt(mRoot, registration.path, 0));
                }
                if (registration.active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    // Only the registrations of this listener at this very path go.
    synchronized void removeListener(List<String> path, ValueEventListener listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration registration = mRegistrations.get(i);
            if (registration.path.equals(path) && registration.listener.equals(listener)) {
                registration.active = false;
                mRegistrations.remove(i);
            }
        }
    }

    private void post(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(registration.path, value);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    static Object valueAt(Object node, List<String> path, int depth) {
        for (int i = depth; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    // The tree with the value at path set to stored; parents left empty disappear.
    private static Object replace(Object node, List<String> path, int depth, Object stored) {
        if (depth == path.size()) {
            return stored;
        }
        if (stored == null && !(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(BeanMapper.KEY_ORDER);
        if (node instanceof Map) {
            copy.putAll(BeanMapper.node(node));
        }
        String key = path.get(depth);
        Object child = replace(copy.get(key), path, depth + 1, stored);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.put(key, child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean firstCallPending = true;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
