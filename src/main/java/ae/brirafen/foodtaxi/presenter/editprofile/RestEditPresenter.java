/*
 * Loads and saves one restaurant's record under the "restaurants" node of the Firebase Realtime
 * Database, uploading an optional logo to Firebase Storage first. The constructor attaches this
 * presenter as a value listener, so onDataChange delivers the stored restaurant until
 * updateProfile sets the edit flag, after which changes are reported as update successes. With
 * image bytes, the upload's success callback sets the logo URL on the pending restaurant and then
 * writes the record; without them the record is written directly. onActivityDestroy clears the
 * view and detaches the listener.
 */
package ae.brirafen.foodtaxi.presenter.editprofile;

import ae.brirafen.foodtaxi.model.Restaurant;

import android.content.Context;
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

import java.util.HashMap;
import java.util.Map;

public class RestEditPresenter implements RestEditContract.Presenter,ValueEventListener,OnFailureListener,OnSuccessListener<UploadTask.TaskSnapshot>{

    private RestEditContract.EditView mView;
    private DatabaseReference mMyRef;
    private UploadTask mUploadTask;
    private StorageReference mStorageRef;
    private Restaurant mRestaurant;
    private String mUID;
    private Context mContext;
    private boolean edit;

    public RestEditPresenter(RestEditContract.EditView view, String uid){
        mView = view;
        // The view must also be a Context; any other EditView implementation makes this cast throw
        // ClassCastException.
        mContext = (Context)view;
        mMyRef = FirebaseDatabase.getInstance().getReference().child("restaurants").child(uid);
        // Listening starts in the constructor, so the first snapshot delivers the stored
        // restaurant to the view.
        mMyRef.addValueEventListener(this);
    }

    @Override
    public void updateProfile(Restaurant profile, byte[]bytes) {
        if (mView!=null){
            // mUID comes from the restaurant being saved and names the logo file, while the
            // database path uses the uid given to the constructor.
            mUID = profile.getUid();
            edit = true;
            mRestaurant = profile;
            mView.setProgress(true);
            if (bytes!=null) {
                uploadImage(bytes);
            } else {
                // Without an image the record is written at once; progress is cleared when
                // onDataChange sees the written record.
                updateProfile(profile);
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
        mMyRef.removeEventListener(this);
    }

    private void uploadImage(byte[] byteArray){
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();

        try {
            // The logo is stored as "<uid>.jpg" at the root of the default bucket, replacing any
            // earlier file with that name.
            mStorageRef = storageRef.child(mUID+".jpg");
            mUploadTask = mStorageRef.putBytes(byteArray);
            mUploadTask.addOnFailureListener(this).addOnSuccessListener(this);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(Exception e) {
        if (mView!=null) {
            mView.onPictureUploadFailed();
        }
    }

    @Override
    public void onSuccess(@androidx.annotation.NonNull UploadTask.TaskSnapshot taskSnapshot) {
        if (taskSnapshot!=null) {
            // taskSnapshot.getMetadata() contains file metadata such as size, content-type, and download URL.
            String downloadUrl = taskSnapshot.getDownloadUrl().toString();
            if (!TextUtils.isEmpty(downloadUrl) && mView!=null) {
                mRestaurant.setLogo(downloadUrl);
                updateProfile(mRestaurant);
            } else if (mView!=null) {
                mView.setProgress(false);
                mView.onPictureUploadFailed();
            }
        }
    }

    /**
     * Overwrites the whole record at mMyRef with the given restaurant; the result arrives through
     * onDataChange, and an exception thrown here is only printed.
     */
    public void updateProfile(Restaurant detailsToSave){
        try {
            Map<String, Object> user = new HashMap<>();
            user.put(mUID,detailsToSave);
            mMyRef.setValue(detailsToSave);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot!=null && mView!=null) {
            // A missing record deserialises to null, which goes straight to onUpdateFailed.
            final Restaurant restaurant = dataSnapshot.getValue(Restaurant.class);

                if (restaurant!=null) {
                    // Progress is switched off only when a restaurant was decoded.
                    mView.setProgress(false);
                    if(edit){
                        mView.onProfileUpdateSuccess();
                    } else {
                        mView.onGetProfile(restaurant);
                    }

                } else {
                    mView.onUpdateFailed();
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
}
