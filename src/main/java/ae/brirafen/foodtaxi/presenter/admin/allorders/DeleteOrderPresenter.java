/*
 * Deletes one order node by writing null to it, then reports progress and the outcome to the view.
 * onActivityDestroy detaches the view, so a late completion reports nothing.
 */
package ae.brirafen.foodtaxi.presenter.admin.allorders;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DeleteOrderPresenter implements DeleteOrderContract.Presenter {

    private DeleteOrderContract.DeleteOrderView view;

    public DeleteOrderPresenter(DeleteOrderContract.DeleteOrderView view) {
        this.view = view;
    }

    @Override
    public void deleteOrder(String rest_id, String order_id, Date date) {
        if (view != null) {
            view.setDeleteOrderProgress(true);
        }

        DatabaseReference rootRef;

        // A null date targets AllOrders/<rest_id>/<order_id>. A date targets a month bucket,
        // RESERVEDORDERS/<MMyyyy>/<rest_id>/<order_id>, where month 3 gives "03" followed by the
        // four-digit year.
        if (date == null) {
            rootRef = FirebaseDatabase.getInstance().getReference().child("AllOrders");
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date.getTime());
            String sDate = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(date.getTime());
            rootRef = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS").child(sDate).getRef();
        }

        // Writing null removes the node and everything under it. The callback fires once, with
        // either success or the failure exception.
        rootRef.child(rest_id).child(order_id).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (view != null) {
                    view.setDeleteOrderProgress(false);
                    if (task.isSuccessful()) {
                        view.onDeleteOrderSuccessful();
                    } else {
                        view.onDeleteOrderFailed(task.getException().getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onActivityDestroy() {
        this.view = null;
    }
}
