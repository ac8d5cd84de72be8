/*
 * Keeps the screen's alert in step with the single Notification stored at the Notifications node.
 * getNotification attaches this object as a persistent listener, and each value change that maps
 * to a Notification goes to the view. setUpdateListener drops the view and detaches, which ends
 * the updates.
 */
package ae.brirafen.foodtaxi.presenter.notification;

import ae.brirafen.foodtaxi.model.Notification;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AlertNotificationPresenterImpl implements AlertNotificationContract.Presenter, ValueEventListener {

    private AlertNotificationContract.NotificationView view;
    private DatabaseReference databaseReference;

    public AlertNotificationPresenterImpl(AlertNotificationContract.NotificationView view) {
        this.view = view;
        this.databaseReference = FirebaseDatabase.getInstance().getReference().child("Notifications").getRef();
    }

    @Override
    public void getNotification() {
        // The listener stays attached until setUpdateListener runs, so every later change to the
        // node reaches the view.
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void setUpdateListener(boolean stop_updating) {
        view = null;
        databaseReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            Notification notification = dataSnapshot.getValue(Notification.class);
            // A value that is empty or doesn't map to a Notification yields null and is skipped,
            // as are changes that arrive after the view is dropped.
            if (view != null && notification != null)
                view.onGetAlertNotificationSuccessful(notification);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
}
