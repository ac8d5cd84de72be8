// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): DatabaseReference.
// Written from the app's calls; not the library's code.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference {

    // Push keys: 8 characters of time, then 12 of a counter, in an alphabet that sorts like ASCII,
    // so that keys are unique in the process and sort in the order they were made.
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long sLastPushTime;
    private static long sPushCount;

    private final FirebaseDatabase mDatabase;
    private final List<String> mPath;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        mDatabase = database;
        mPath = Collections.unmodifiableList(path);
    }

    // path may hold several segments separated by '/'.
    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, childPath(mPath, path));
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public DatabaseReference getRef() {
        return this;
    }

    // null (or an empty map/list/bean) removes the node.
    public Task<Void> setValue(Object value) {
        mDatabase.write(mPath, BeanMapper.toStored(value));
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mPath, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(mPath, listener);
    }

    static List<String> childPath(List<String> base, String path) {
        List<String> result = new ArrayList<>(base);
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                result.add(segment);
            }
        }
        return result;
    }

    private static synchronized String nextPushKey() {
        sLastPushTime = Math.max(System.currentTimeMillis(), sLastPushTime);
        sPushCount++;
        return encode(sLastPushTime, 8) + encode(sPushCount, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }
}
