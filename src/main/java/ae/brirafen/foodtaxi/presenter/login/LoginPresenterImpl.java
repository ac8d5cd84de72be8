/*
 * Signs a user in with Firebase email and password authentication, then loads that user's profile
 * from UsersProfile/<uid> in the Realtime Database and hands it to the login view with
 * role-specific details attached. signIn starts the auth call; on success it stores the uid in
 * mUID and registers this object as a value listener. onDataChange reads the first snapshot and
 * then detaches. A missing profile, a cancelled read, or a view that has gone away each sign the
 * user back out. Password resets run as a separate auth call that reports through the same view.
 */
package ae.brirafen.foodtaxi.presenter.login;

import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class LoginPresenterImpl implements LoginContract.Presenter,
        ValueEventListener {

    private LoginContract.LoginView mLoginView;
    private FirebaseAuth mAuth;
    private DatabaseReference dbRefs;
    private String mUID;
    private Context mContext;

    public LoginPresenterImpl(
            LoginContract.LoginView loginView) {
        this.mLoginView = loginView;
        // The view must itself be a Context, and signIn further casts it to LoginActivity; any
        // other view type fails with a ClassCastException.
        this.mContext = (Context) loginView;
        mAuth = FirebaseAuth.getInstance();
        dbRefs = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public void signInUser(String email, String password) {
        if (mLoginView != null) {
            mLoginView.setProgress(true);
            signIn(email, password);
        }
    }

    @Override
    public void sendPasswordResetRequest(String email) {
        if (mLoginView != null) {
            mLoginView.setProgress(true);
            requestPasswordReset(email);
        }
    }

    @Override
    public void onFinishActivity() {
        mLoginView = null;
        // mUID is set only after a successful sign-in, so before then no listener was attached and
        // there is nothing to remove.
        if (mUID != null) dbRefs.child("UsersProfile").child(mUID).removeEventListener(LoginPresenterImpl.this);
    }

    private void signIn(String email, String password) {
        mAuth.signInWithEmailAndPassword(email,password)
                .addOnCompleteListener((LoginActivity) mContext, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            // mUID must be set before the listener is added, because onDataChange
                            // ignores snapshots while it is empty and uses it to detach.
                            mUID = user.getUid();
                            dbRefs.child("UsersProfile").child(mUID)
                                    .addValueEventListener(LoginPresenterImpl.this);
                        } else {
                            if (mLoginView != null) {
                                mLoginView.setProgress(false);
                                mLoginView.onSignInFailed(task.getException().getMessage());
                            }
                        }
                    }
                });
    }

    private void requestPasswordReset(String email) {
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Progress is cleared before either outcome is reported, and each view
                        // call is guarded separately because the screen may finish while the
                        // request is in flight.
                        if (mLoginView != null)
                            mLoginView.setProgress(false);
                        if (task.isSuccessful()) {
                            if (mLoginView != null)
                                mLoginView.onResetPasswordRequestSent();
                        } else {
                            if (mLoginView != null)
                                mLoginView.onResetPasswordRequestFailed(task.getException().getMessage());
                        }
                    }
                });
    }

    @Override
    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

        // The guard ignores any callback that arrives without a stored uid.
        if (!TextUtils.isEmpty(mUID) && dataSnapshot != null) {
            if (mLoginView != null) {
                mLoginView.setProgress(false);

                // A null value means no node exists at UsersProfile/<uid>.
                if (dataSnapshot.getValue() != null) {
                    UserModel user = dataSnapshot.getValue(UserModel.class);

                    // matches tests the whole role string as a regular expression, so these plain
                    // words require an exact match; a role matching none of the five is delivered
                    // without setOtherDetails being called.
                    if (user.getUserRole().matches("Admin")) {
                        /* get Admin details */
                        user.setOtherDetails(dataSnapshot.child("otherDetails")
                                .getValue(AdminDetailsModel.class));


                    } else if (user.getUserRole().matches("Restaurant")) {
                        /* get Restaurant details */
                        user.setOtherDetails(dataSnapshot.child("otherDetails")
                                .getValue(RestaurantDetailsModel.class));

                    } else if (user.getUserRole().matches("Driver")) {
                        /* get Driver details */
                        user.setOtherDetails(dataSnapshot.child("otherDetails")
                                .getValue(DriverDetailsModel.class));

                    } else if (user.getUserRole().matches("Accountant")) {
                        /* get Accountant details */
                        user.setOtherDetails(dataSnapshot.child("otherDetails")
                                .getValue(AccountantDetailsModel.class));

                    } else if (user.getUserRole().matches("Developer")) {
                        user.setOtherDetails(dataSnapshot.child("otherDetails")
                                .getValue(DeveloperDetailsModel.class));
                    }
                    mLoginView.onSignInSuccess(user);
                } else {
                    /* no profile found for this user */
                    mAuth.signOut();
                    mLoginView.onSignInFailed("Login failed: Could not find user profile.");
                }

            } else {
                // With no view left to report to, the fresh session is signed out rather than left
                // open.
                mAuth.signOut();
            }

            // Detaching after the first snapshot makes the persistent listener act as a single
            // read, so later profile edits do not produce another sign-in result.
            dbRefs.child("UsersProfile").child(mUID).removeEventListener(LoginPresenterImpl.this);

        }
    }

    @Override
    public void onCancelled(@NonNull DatabaseError databaseError) {
        // A failed profile read also ends the session, so the user is not left signed in without a
        // loaded profile.
        if (mAuth != null) mAuth.signOut();
        if (mLoginView != null) {
            mLoginView.setProgress(false);
            mLoginView.onSignInFailed(databaseError.getMessage());
        }
    }
}
