// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): AuthResult.
// Written from the app's calls; not the library's code. The app only names this type (the result
// of a sign-in task) and reads the user from FirebaseAuth.getCurrentUser(), so it has no members.
package com.google.firebase.auth;

public class AuthResult {

    AuthResult() {
    }
}
