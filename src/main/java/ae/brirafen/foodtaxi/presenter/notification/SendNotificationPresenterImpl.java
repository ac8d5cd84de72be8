/*
 * Reads and overwrites the single Notification kept at the Notifications node. getNotification
 * makes a one-shot read: it attaches this object as a listener, and both onDataChange and
 * onCancelled detach it after the first callback. sendNotification replaces the stored value and
 * reports the write's outcome. Clearing the view in onActivityDestroy keeps late results from
 * reaching a finished screen.
 */
package ae.brirafen.foodtaxi.presenter.notification;

import ae.brirafen.foodtaxi.model.Notification;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SendNotificationPresenterImpl implements SendNotificationContract.Presenter, ValueEventListener {

    private SendNotificationContract.NotificationView view;
    private DatabaseReference databaseReference;

    public SendNotificationPresenterImpl(SendNotificationContract.NotificationView view) {
        this.view = view;
        this.databaseReference = FirebaseDatabase.getInstance().getReference().child("Notifications");
    }

    @Override
    public void sendNotification(Notification notification) {

        // setValue replaces the node's whole content, so the previous notification is overwritten,
        // not added to.
        databaseReference.setValue(notification).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (view != null) {
                    if (task.isSuccessful()) {
                        view.onSentNotificationsSuccessful();
                    } else {
                        view.onSendNotificationFailed(task.getException().getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        view = null;
        databaseReference.removeEventListener(this);
    }

    @Override
    public void getNotification() {
        // Detaching first means a repeated call leaves only one registration attached.
        databaseReference.removeEventListener(this);
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            Notification notification = dataSnapshot.getValue(Notification.class);
            if (view != null && notification != null)
                view.onGetNotificationSuccessful(notification);
        }
        // Detaching even when the snapshot is null or the view is gone means each getNotification
        // call delivers at most one value.
        databaseReference.removeEventListener(this);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        databaseReference.removeEventListener(this);
    }
}
