/*
 * Loads, creates and updates user profiles kept under the "UsersProfile" database node, with an
 * optional picture in Firebase Storage. Creation is a chain of asynchronous steps: an Auth account
 * is made, the password is replaced by a hash, the profile is written, then the picture is
 * uploaded and its download URL written back. Each step starts the next from its completion
 * callback. Progress stays on until a chain ends, and each failing step reports through its own
 * view callback. mView is nulled on exit, so every callback checks it before use.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.view.admin.users.CreateUserActivity;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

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
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Objects;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class UserAccountActivityPresenterImpl implements UserAccountActivityContract.Presenter {
    private UserAccountActivityContract.ActivityView mView;
    private FirebaseAuth auth;
    private DatabaseReference dbRefs;
    /**
     * Holds the latest profile listener so onExitActivity can pass it to removeEventListener.
     */
    private ValueEventListener mListener;

    public UserAccountActivityPresenterImpl(UserAccountActivityContract.ActivityView mView) {
        auth = FirebaseAuth.getInstance();
        this.mView = mView;
        dbRefs = FirebaseDatabase.getInstance().getReference().child("UsersProfile").getRef();
    }

    @Override
    public void getUserProfile(final String user_id, String user_catg) {
        // With no view there is no one to report to, so no request is made.
        if (mView == null)
            return;

        mView.setProgress(true);

        // This is a value listener, so the profile is read again and delivered again on every
        // later change until the listener is removed.
        mListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (mView != null && dataSnapshot != null) {
                    mView.setProgress(false);
                    UserModel userModel = dataSnapshot.getValue(UserModel.class);
                    if (userModel == null) {
                        mView.onGetUserProfileFailed("Could not find user profile.");
                        return;
                    }
                    // The role picks the class used for the otherDetails child. matches() with
                    // these plain words needs the whole role to equal the word, so "Admin" matches
                    // but "SubAdmin" does not. Any other role leaves otherDetails unset.
                    if (userModel.getUserRole().matches("Admin")) {
                        userModel.setOtherDetails(dataSnapshot.child("otherDetails").getValue(AdminDetailsModel.class));

                    } else if (userModel.getUserRole().matches("Restaurant")) {
                        userModel.setOtherDetails(dataSnapshot.child("otherDetails").getValue(RestaurantDetailsModel.class));

                    } else if (userModel.getUserRole().matches("Driver")) {
                        userModel.setOtherDetails(dataSnapshot.child("otherDetails").getValue(DriverDetailsModel.class));

                    } else if (userModel.getUserRole().matches("Accountant")) {
                        userModel.setOtherDetails(dataSnapshot.child("otherDetails").getValue(AccountantDetailsModel.class));

                    } else if (userModel.getUserRole().matches("Developer")) {
                        userModel.setOtherDetails(dataSnapshot.child("otherDetails").getValue(DeveloperDetailsModel.class));
                    }

                    mView.onGetUserProfileSuccessful(userModel);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (mView != null && databaseError != null) {
                    mView.setProgress(false);
                    mView.onGetUserProfileFailed(databaseError.getMessage());
                }
            }
        };
        dbRefs.child(user_id).addValueEventListener(mListener);
    }

    @Override
    public void createUser(UserModel userModel, final Uri uri) {
        if (mView == null)
            return;

        mView.setProgress(true);

        // The Auth call needs the plain password, which is replaced by a hash only after the
        // account exists. The completion listener is scoped to the view cast to
        // CreateUserActivity, so the view must be that activity.
        auth.createUserWithEmailAndPassword(userModel.getUserName(), userModel.getPassword())
                .addOnCompleteListener((CreateUserActivity) mView, new OnCompleteListener<AuthResult>() {
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Auth makes the newly created account the current user, so its uid
                            // becomes the profile key.
                            FirebaseUser firebaseUser = auth.getCurrentUser();
                            userModel.setuId(firebaseUser.getUid());
                            userModel.setPassword(hashPassword(userModel.getPassword()));

                            // Progress stays on here; createProfile and the steps after it turn it
                            // off.
                            createProfile(userModel, uri);
                        } else {
                            if (mView != null) {
                                mView.setProgress(false);
                                mView.onCreateUserFailed(Objects.requireNonNull(task.getException()).getMessage());
                            }
                        }
                    }
                });
    }

    // The profile keeps a salted PBKDF2 hash of the password ("salt:hash", Base64), never the password
    private String hashPassword(String password) {
        // A fresh 16-byte random salt is made on each call, so the same password stored twice
        // gives different strings.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        try {
            // 10000 PBKDF2 iterations with a 256-bit key length give a 32-byte hash. Base64 turns
            // the 16 salt bytes into 24 characters and the 32 hash bytes into 44, so the stored
            // value is 69 characters; NO_WRAP keeps it on one line.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Rethrown unchecked, so the completion callback stops here and never goes on to write
            // a profile.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void updateProfile(UserModel userModel, Uri uri) {
        // Same path as creation without the Auth step: the whole profile node is overwritten with
        // userModel, and success is reported through onCreateUserSuccessful. Progress is not
        // switched on here.
        createProfile(userModel, uri);
    }

    private void createProfile(final UserModel userModel, final Uri uri) {
        // setValue replaces everything under the uid, including children that userModel does not
        // carry. The picture upload starts only after this write succeeds, so the later pictureUrl
        // write is not wiped by this replace.
        dbRefs.child(userModel.getuId()).setValue(userModel).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    if (uri != null) {
                        uploadImage(userModel.getuId(), uri);
                    } else {
                        if (mView != null) {
                            mView.setProgress(false);
                            mView.onCreateUserSuccessful(userModel.getuId());
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.setProgress(false);
                        mView.onCreateProfileFailed(Objects.requireNonNull(task.getException()).getMessage());
                    }
                }
            }
        });
    }

    private void uploadImage(final String userId, Uri uri) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageReference = storage.getReference();
        try {
            // The file is named <uid>.jpg at the storage root, so a new upload for the same user
            // replaces the old image.
            StorageReference imageRef = storageReference.child(userId + ".jpg");
            UploadTask uploadTask = imageRef.putFile(uri);

            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        // The download URL of the finished upload is the value the profile stores
                        // as pictureUrl.
                        Uri downloadUri = task.getResult().getDownloadUrl();
                        updateProfile(userId, downloadUri.toString());
                    } else {
                        if (mView != null) {
                            mView.setProgress(false);
                            mView.onUploadImageFailed(Objects.requireNonNull(task.getException()).getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
            if (mView != null) {
                mView.setProgress(false);
                mView.onUploadImageFailed(e.getMessage());
            }
        }
    }

    private void updateProfile(String userId, String image_url) {
        // Writes only the pictureUrl child and leaves the rest of the profile as createProfile
        // wrote it. This ends the chain, so progress is turned off on either outcome.
        dbRefs.child(userId).child("pictureUrl").setValue(image_url).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (mView != null) {
                    mView.setProgress(false);
                    if (task.isSuccessful()) {
                        mView.onCreateUserSuccessful(userId);
                    } else {
                        mView.onUpdateProfileFailed(Objects.requireNonNull(task.getException()).getMessage());
                    }
                }
            }
        });
    }


    @Override
    public void signInCurrentUser() {
        // Drops whatever account is current, which after createUser is the new one, and signs back
        // in with the email and password stored in the "session" preferences. Only success is
        // logged, and nothing is reported to the view on either outcome.
        auth.signOut();
        Preferences preferences = new Preferences((CreateUserActivity) mView, "session");
        auth.signInWithEmailAndPassword(preferences.getEmail(), preferences.getPassword())
                .addOnCompleteListener((CreateUserActivity) mView, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = auth.getCurrentUser();
                            Log.d("User signed in", firebaseUser.getEmail());
                        }
                    }
                });
    }

    @Override
    public void onExitActivity() {
        // Nulling the view makes every pending callback skip its view calls.
        mView = null;
        if (mListener != null) {
            dbRefs.removeEventListener(mListener);
        }
    }
}
