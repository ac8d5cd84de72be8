/*
 * Loads and saves one user's record under the "Users" node of the Firebase Realtime Database,
 * uploading an optional picture to Firebase Storage first. The constructor attaches this presenter
 * as a value listener, so onDataChange delivers the stored profile; once updateProfile sets the
 * edit flag, the same listener reports each later change as an update success instead. With image
 * bytes, the upload's success callback puts the download URL on the pending user and only then
 * writes the record; without them the record is written directly. onActivityDestroy clears the
 * view and detaches the listener, and each callback checks the view for null before using it.
 */
package ae.brirafen.foodtaxi.presenter.editprofile;

import ae.brirafen.foodtaxi.model.User;

import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class EditProfilePresenter implements EditProfileContract.Presenter,ValueEventListener,OnFailureListener,OnSuccessListener<UploadTask.TaskSnapshot>{

    private EditProfileContract.EditView mView;
    private DatabaseReference mFbReference;
    private UploadTask mUploadTask;
    private StorageReference mStorageRef;
    private User mUser;
    private String mUID;

    /**
     * Set by updateProfile and not reset in this class, so from then on onDataChange answers each
     * change of the record with onProfileUpdateSuccess instead of onGetProfile.
     */
    private boolean edit;


    public EditProfilePresenter(EditProfileContract.EditView view, String uid){
        mView = view;
        mFbReference = FirebaseDatabase.getInstance().getReference().child("Users").child(uid);
        // Listening starts here, so the view receives the stored profile as soon as the first
        // snapshot arrives, without a separate load call.
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void updateProfile(User profile, byte[] image) {
        if (mView!=null) {
                // The flag and the pending user must be stored before the upload starts, because
                // onSuccess later reads mUser, and mUID, taken from the profile rather than the
                // constructor's uid, names the storage file.
                edit = true;
                mUID = profile.getUid();
                mUser = profile;
                mView.setProgress(true);
                if (image!=null){
                uploadImage(image);
            } else {
                //Image not updated, save profile only
                updateProfile(mUser);
            }
        }
    }


    @Override
    public void onActivityDestroy() {
        mView = null;
        mFbReference.removeEventListener(this);
    }

    private void updateProfile(User detailsToSave){
        try {
            // Replaces the whole record with this object; the outcome reaches the view through
            // onDataChange, and an exception thrown here is only printed.
            mFbReference.setValue(detailsToSave);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null) {
            // A missing record deserialises to null, which is reported as onUpdateFailed rather
            // than as a loaded profile.
            final User user = dataSnapshot.getValue(User.class);
            if (mView!=null) {
                mView.setProgress(false);
                if (user!=null) {
                    if(edit){
                        mView.onProfileUpdateSuccess();
                    } else {
                        mView.onGetProfile(user);
                    }

                } else {
                    mView.onUpdateFailed();
                }
            }

        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView!=null) {
            mView.setProgress(false);
            mView.onUpdateFailed();
        }
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        if (taskSnapshot!=null) {
            // taskSnapshot.getMetadata() contains file metadata such as size, content-type, and download URL.
            String downloadUrl = taskSnapshot.getDownloadUrl().toString();
            // An empty download URL is treated like a failed upload: progress is switched off and
            // onPictureUploadFailed is called instead of saving.
            if (!TextUtils.isEmpty(downloadUrl) && mView!=null) {
                mUser.setPictureUrl(downloadUrl);
                // The record is written only after the picture is stored, so the saved profile
                // already carries the new picture URL.
                updateProfile(mUser);
            } else if (mView!=null) {
                mView.setProgress(false);
                mView.onPictureUploadFailed();
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        // Handle unsuccessful uploads
        if (mView!=null) {
            // Clears the progress indicator before reporting the failed upload.
            mView.setProgress(false);
            mView.onPictureUploadFailed();
        }
    }

    private void uploadImage(byte[] byteArray){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        try {
            // Stores the bytes as "<uid>.jpg" at the root of the default bucket, so a later upload
            // for the same uid replaces the earlier file.
            mStorageRef = storageRef.child(mUID+".jpg");

            mUploadTask = mStorageRef.putBytes(byteArray);
            // This presenter receives both outcomes of the upload task, through onFailure and
            // onSuccess.
            mUploadTask.addOnFailureListener(this).addOnSuccessListener(this);

        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
