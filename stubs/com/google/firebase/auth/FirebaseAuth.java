// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): FirebaseAuth.
// Written from the app's calls; not the library's code. Email/password accounts live in the memory
// of this process; a password reset request checks the account and sends nothing.
// Auth state listeners are called on the main thread.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class FirebaseAuth {

    private static final String EMPTY_INPUT = "Given String is empty or null";
    private static final String NO_USER = "There is no user record corresponding to this identifier."
            + " The user may have been deleted.";
    private static final String WRONG_PASSWORD =
            "The password is invalid or the user does not have a password.";
    private static final String BAD_EMAIL = "The email address is badly formatted.";
    private static final String WEAK_PASSWORD =
            "The given password is invalid. [ Password should be at least 6 characters ]";
    private static final String EMAIL_IN_USE = "The email address is already in use by another account.";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+");
    private static final String UID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Random mRandom = new Random();
    // Accounts by lower-cased email.
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * The returned Task is already complete in this stub, whereas the library's task finishes
     * after a server round trip. Failures here are plain Exception, not FirebaseAuthException
     * subclasses such as FirebaseAuthInvalidUserException.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (isBlank(email) || isBlank(password)) {
            return Tasks.forException(new Exception(EMPTY_INPUT));
        }
        // Sign-in makes no email-format check in this stub; the library rejects a badly formatted
        // address with an invalid-credentials error.
        FirebaseUser user = mUsers.get(key(email));
        if (user == null) {
            return Tasks.forException(new Exception(NO_USER));
        }
        if (!mPasswords.get(key(email)).equals(password)) {
            return Tasks.forException(new Exception(WRONG_PASSWORD));
        }
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    // On success the new account is signed in.
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (isBlank(email) || isBlank(password)) {
            return Tasks.forException(new Exception(EMPTY_INPUT));
        }
        if (!EMAIL.matcher(email.trim()).matches()) {
            return Tasks.forException(new Exception(BAD_EMAIL));
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception(WEAK_PASSWORD));
        }
        if (mUsers.containsKey(key(email))) {
            return Tasks.forException(new Exception(EMAIL_IN_USE));
        }
        FirebaseUser user = new FirebaseUser(newUid(), email.trim());
        mUsers.put(key(email), user);
        mPasswords.put(key(email), password);
        setCurrentUser(user);
        return Tasks.forResult(new AuthResult());
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (isBlank(email)) {
            return Tasks.forException(new Exception(EMPTY_INPUT));
        }
        if (!mUsers.containsKey(key(email))) {
            return Tasks.forException(new Exception(NO_USER));
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        setCurrentUser(null);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    // The listener is called once now (on the main thread) and then on every change of user.
    public synchronized void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user != mCurrentUser) {
            mCurrentUser = user;
            for (AuthStateListener listener : mListeners) {
                post(listener);
            }
        }
    }

    // A listener removed before its call runs is not called.
    private void post(final AuthStateListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (FirebaseAuth.this) {
                    registered = mListeners.contains(listener);
                }
                if (registered) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    private String newUid() {
        while (true) {
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                uid.append(UID_CHARS.charAt(mRandom.nextInt(UID_CHARS.length())));
            }
            boolean taken = false;
            for (FirebaseUser user : mUsers.values()) {
                taken |= user.getUid().contentEquals(uid);
            }
            if (!taken) {
                return uid.toString();
            }
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
