/*
 * Keeps one order in sync with the Firebase Realtime Database and lets the driver screen edit it
 * or attach an image to it. getOrderDetails must run first. It sets mFbReference, which
 * updateOrder and the upload callback both write through, and it registers this object as the
 * value listener, so each write comes back through onDataChange to the view. The view reference is
 * cleared on destroy, so callbacks that arrive later skip the view.
 */
package ae.brirafen.foodtaxi.presenter.driver;

import ae.brirafen.foodtaxi.model.Order;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

public class DriverOrderDetailsPresenterImpl implements DriverOrderDetailsContract.OrderDetailsPresenter, ValueEventListener {

    /**
     * Cleared by onActivityDestroy so that late Firebase callbacks skip the view.
     */
    private DriverOrderDetailsContract.OrderDetailsView mView;
    private DatabaseReference mFbReference;

    public
    DriverOrderDetailsPresenterImpl(DriverOrderDetailsContract.OrderDetailsView orderView) {
        mView = orderView;
    }

    /**
     * Listens for changes to a single order in firebase
     */
    @Override
    public void getOrderDetails(String uid, String orderId) {
        // The path is AllOrders/<uid>/<orderId>. The value listener fires once with the current
        // data and again after each change.
        mFbReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(uid).child(orderId).getRef();
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
        if (mFbReference != null) {
            mFbReference.removeEventListener(this);
        }
    }

    @Override
    public void updateOrder(Order order) {
        // Overwrites the whole order node, and the listener then delivers the stored value back
        // through onDataChange.
        mFbReference.setValue(order);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {

        if (dataSnapshot != null) {
            Order order = dataSnapshot.getValue(Order.class);
            if (mView != null) {
                mView.onOrderUpdatedSuccess(order);
            }
        }
    }

    @Override
    public void uploadAttachment(Uri data, final Order order) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        try {
            // The image is stored at <restaurant uid>/<order_id>.jpg in the default bucket, so a
            // second upload for the same order replaces the first.
            StorageReference reference = storageRef.child(order.getRestaurant_info().getUid()).child(order.getOrder_id() + ".jpg");
            UploadTask uploadTask = reference.putFile(data);
            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(Task<UploadTask.TaskSnapshot> task) {
                    if (task.isSuccessful()) {
                        // The download URL is saved on the order and the whole order is written
                        // back, which the value listener then echoes to the view.
                        Uri downloadUrl = task.getResult().getDownloadUrl();
                        order.setAttachment(downloadUrl.toString());

                        if (mView != null) {
                            mView.onUploadAttachmentSuccessful();
                        }
                        mFbReference.setValue(order);
                    } else if (mView != null) {
                        mView.onUploadAttachmentFailed(task.getException().getMessage());
                    }
                }
            });
        } catch (Exception ex) {
            // Reached when building the storage path or starting the upload throws, for example
            // when the order has no restaurant info, so the failure is reported synchronously.
            mView.onUploadAttachmentFailed(ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null) {
            mView.onPickOrderFailed(databaseError.getMessage());
        }

        // Listening stops after a cancel, and getOrderDetails must be called again to resume it.
        if (mFbReference != null) {
            mFbReference.removeEventListener(this);
        }
    }
}
