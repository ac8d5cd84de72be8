/*
 * Loads, edits and saves one user's profile for the admin profile screen. getUserProfile attaches
 * a live listener to that user's node under UsersProfile and rebuilds the role-specific details on
 * every change; onExitActivity detaches it and clears the view. updateProfile writes the whole
 * model, then for drivers records the SIM and motorbike assignment in their own tables. When an
 * image Uri is given, it uploads the image to Storage and writes its download URL to pictureUrl
 * before it reports success. Each view callback checks mView first, so results arriving after exit
 * are dropped.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.Objects;

public class UserProfileActivityPresenterImpl implements UserProfileActivityContract.Presenter  {

    private FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Root of all profile nodes; each user's profile lives at the child named by its uId.
     */
    private DatabaseReference dbRefs;
    private UserProfileActivityContract.ActivityView mView;
    /**
     * Set by getUserProfile and removed in onExitActivity together with mUserRef.
     */
    private ValueEventListener mListener;
    // Reference the profile listener is attached to
    private DatabaseReference mUserRef;

    public UserProfileActivityPresenterImpl(UserProfileActivityContract.ActivityView view){
        this.mView = view;
        this.dbRefs = FirebaseDatabase.getInstance().getReference().child("UsersProfile").getRef();
    }

    @Override
    public void getUserProfile(String uId, String role) {
        if (mView == null)
            return;

        // Progress is switched off on the first data or error callback.
        mView.setProgress(true);
        // Get the user profile data
        mListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (mView != null) {
                    if (dataSnapshot != null) {
                        // Cleared before the null check, so a missing profile also ends the
                        // progress display.
                        mView.setProgress(false);
                        UserModel user = dataSnapshot.getValue(UserModel.class);
                        // getValue yields null when the node holds no data, e.g. for an unknown
                        // uId.
                        if (user == null) {
                            mView.onGetUserProfileFailed("Could not find user profile.");
                            return;
                        }

                        // otherDetails is mapped again into the class that matches the role; roles
                        // outside these five get no details set here.
                        if (user.getUserRole().matches("Admin")){
                            AdminDetailsModel details = dataSnapshot.child("otherDetails").getValue(AdminDetailsModel.class);
                            user.setOtherDetails(details);
                        }
                        else if (user.getUserRole().matches("Restaurant")){
                            RestaurantDetailsModel details = dataSnapshot.child("otherDetails").getValue(RestaurantDetailsModel.class);
                            user.setOtherDetails(details);
                        }
                        else if (user.getUserRole().matches("Driver")){
                            DriverDetailsModel details = dataSnapshot.child("otherDetails").getValue(DriverDetailsModel.class);
                            user.setOtherDetails(details);
                        }
                        else if (user.getUserRole().matches("Accountant")){
                            AccountantDetailsModel details = dataSnapshot.child("otherDetails").getValue(AccountantDetailsModel.class);
                            user.setOtherDetails(details);
                        }
                        else if (user.getUserRole().matches("Developer")){
                            DeveloperDetailsModel details = dataSnapshot.child("otherDetails").getValue(DeveloperDetailsModel.class);
                            user.setOtherDetails(details);
                        }

                        // Because the listener stays attached, this fires again on each later
                        // change, including writes that updateProfile makes to the same user's
                        // node.
                        mView.onGetUserProfileSuccessful(user);
                    }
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
        // Listen for changes to the user profile
        mUserRef = dbRefs.child(uId);
        mUserRef.addValueEventListener(mListener);
    }

    /**
     * setValue replaces the entire profile node with the model, so fields absent from the model
     * are removed; the follow-up steps run only after that write succeeds.
     */
    @Override
    public void updateProfile(final UserModel model, final Uri uri){
        // Update the user profile
        dbRefs.child(model.getuId()).setValue(model).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){
                    if (model.getUserRole().matches("Driver")) {
                        // For drivers, otherDetails must hold a DriverDetailsModel, or this cast
                        // throws.
                        DriverDetailsModel details = (DriverDetailsModel) model.getOtherDetails();

                        // An empty SIM number means none is assigned; otherwise
                        // Sims/<number>/assignedTo receives the stored assignee. These table
                        // writes are not awaited, and their outcome is not reported to the view.
                        if (!details.getSimCard().getNumber().matches(""))
                            updateTable("Sims", "assignedTo", details.getSimCard().getNumber(), details.getSimCard().getAssignedTo());

                        if (!details.getMotorBike().getBikeNumber().matches(""))
                            updateTable("MotorBikes", "assignedTo", details.getMotorBike().getBikeNumber(), details.getMotorBike().getAssignedTo());
                    }
                    // With an image, the success callback waits until both the upload and the
                    // pictureUrl write finish.
                    if (uri != null){
                        uploadImage(model.getuId(), uri);
                    } else {
                        // Notify the view about the successful update
                        if (mView != null) {
                            mView.setProgress(false);
                            mView.onUpdateProfileSuccessful();
                        }
                    }
                } else {
                    if (mView != null) {
                        mView.setProgress(false);
                        mView.onUpdateProfileFailed(Objects.requireNonNull(task.getException()).getMessage());
                    }
                }
            }
        });
    }

    /**
     * Stores the image at the Storage root as <userId>.jpg, so a new upload for the same user
     * replaces the earlier file.
     */
    private void uploadImage(final String userId, final Uri uri){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference storageRef = storage.getReference();
        UploadTask uploadTask;
        StorageReference imageRef;

        try {
            imageRef = storageRef.child(userId + ".jpg");
            uploadTask = imageRef.putFile(uri);

            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()){
                        // The download URL of the finished upload is the value saved in the
                        // profile.
                        Uri downloadUrl = task.getResult().getDownloadUrl();
                        updateProfile(userId, downloadUrl.toString());
                    } else {
                        if (mView != null) {
                            mView.setProgress(false);
                            mView.onUploadImageFailed(Objects.requireNonNull(task.getException()).getMessage());
                        }
                    }
                }
            });

        }catch (Exception e){
            // Catches what putFile or the listener setup throws synchronously and reports it like
            // a failed upload.
            if (mView != null){
                mView.setProgress(false);
                mView.onUploadImageFailed(e.getMessage());
            }
        }
    }

    /**
     * Writes only the pictureUrl child, leaving the rest of the profile just saved untouched; this
     * is the final step of an update with an image and the one that reports its outcome.
     */
    private void updateProfile(String userId, String imageUrl) {
        // Update the profile picture URL
        dbRefs.child(userId).child("pictureUrl").setValue(imageUrl)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (mView != null){
                            mView.setProgress(false);
                            if (task.isSuccessful()){
                                mView.onUpdateProfileSuccessful();
                            } else {
                                mView.onUpdateProfileFailed(Objects.requireNonNull(task.getException()).getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Sets the single field <table>/<id>/<field> to value, e.g. ("Sims", "assignedTo", simNumber,
     * assignee) writes Sims/simNumber/assignedTo; the returned task is not observed.
     */
    private void updateTable(String table, String field, String id, String value){
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child(table).getRef();
        dbRef.child(id).child(field).setValue(value);
    }


    @Override
    public void onExitActivity() {
        // Set the view reference to null
        mView = null;
        // Remove the listener
        if (mListener != null && mUserRef != null) {
            // Detaches only when getUserProfile has run; otherwise no listener exists to remove.
            mUserRef.removeEventListener(mListener);
        }
    }
}
