/*
 * Writes one order into the Firebase realtime database under its restaurant's node and reports to
 * the view: onSendingOrder before the write, then success or the failure message once the write
 * task completes.
 */
package ae.brirafen.foodtaxi.presenter.realtimeupdates;

import ae.brirafen.foodtaxi.model.Order;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Objects;

@SuppressWarnings("NullableProblems")
public class NewOrderPresenterImpl implements NewOrderContract.Presenter {

    private NewOrderContract.ActivityView mView;

    public NewOrderPresenterImpl(NewOrderContract.ActivityView mView) {
        this.mView = mView;
    }

    @Override
    public void postOrder(Order order) {
        // With no view attached nothing is sent, so every write has a view to report its outcome
        // to.
        if (mView == null) return;
        mView.onSendingOrder();
        try {
            // Target path is RealtimeUpdates/<restaurant uid>/<order id>, and setValue replaces
            // whatever is stored there.
            FirebaseDatabase.getInstance().getReference().child("RealtimeUpdates").child(order.getRestaurant_info().getUid())
                    .getRef().child(order.getOrder_id()).setValue(order).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful())
                        mView.onOrderSentSuccessful();
                    else
                        mView.onOrderSendFailed(Objects.requireNonNull(task.getException()).getMessage());
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
