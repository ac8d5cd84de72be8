/*
 * Keeps a driver's view in step with the RealtimeUpdates node of the Firebase database.
 * setUpdateListener(true) registers this object as a value listener. DataParserTask parses each
 * snapshot off the main thread, pushes orders worth a notification through publishProgress, and
 * returns a sorted list, or null on any exception. setUpdateListener(false) clears the view and
 * detaches the listener, and every callback checks the view first so late results are dropped.
 */
package ae.brirafen.foodtaxi.presenter.realtimeupdates;

import ae.brirafen.foodtaxi.firebase.OrderSort;
import ae.brirafen.foodtaxi.model.Order;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RealtimeUpdatePresenterImpl implements RealtimeUpdateContract.Presenter, ValueEventListener {

    private RealtimeUpdateContract.ActivityView view;
    private DatabaseReference databaseReference;
    private OrderSort orderSort;
    private String mUid;

    public RealtimeUpdatePresenterImpl(RealtimeUpdateContract.ActivityView view, String mUid) {
        this.view = view;
        this.orderSort = new OrderSort();
        this.mUid = mUid;
        // Listens to the whole RealtimeUpdates node, so a change anywhere under it triggers a full
        // re-parse.
        databaseReference = FirebaseDatabase.getInstance().getReference().child("RealtimeUpdates").getRef();
    }

    @Override
    public void setUpdateListener(boolean apply) {
        if (apply) {
            view.setProgress(true);
            databaseReference.addValueEventListener(this);
        } else {
            view = null;
            databaseReference.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) new DataParserTask().execute(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (view != null) {
            view.setProgress(false);
            view.onGetUpdatesFailed(databaseError.getMessage());
        }
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, Order, List<Order>> {

        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            try {
                ArrayList<Order> list = new ArrayList<>();
                // Each direct child is read as one Order. A child without driver info throws,
                // which ends the whole parse with null.
                for (DataSnapshot data: dataSnapshots[0].getChildren()) {
                    Order order = data.getValue(Order.class);
                    String driver_id = order.getDriver_info().getUid();
                    // Listed are open orders (status 0) and those whose driver uid matches mUid.
                    // matches is a whole-string regex test, so plain ids compare like equality.
                    if (order.getOrder_status() == 0 || driver_id.matches(mUid))
                        list.add(order);
                    // && binds before ||, so a notification goes out for an order that is open and
                    // not cancelled, one that is food ready, this driver's and below status 2, or
                    // one that is cancelled and this driver's. Example: a cancelled status-0 order
                    // of another driver is listed but not notified.
                    if (order.getOrder_status() == 0 && !(order.isCancelled()) || (order.isFood_ready() && mUid.matches(order.getDriver_info().getUid()) && order.getOrder_status() < 2)
                        || (order.isCancelled() && mUid.matches(order.getDriver_info().getUid())))
                        publishProgress(order);
                }
                Collections.sort(list, orderSort);
                return list;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Order... order) {
            if (view != null) view.showNotification(order[0]);
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            if (view != null) {
                view.setProgress(false);
                if (orders == null) view.onGetUpdatesFailed("Can't get order list");
                else view.onGetUpdatesSuccessful(orders);
                cancel(true);
            }
        }
    }
}
