/*
 * Loads every order under the AllOrders node, keeps those created within a date range and groups
 * them by restaurant uid. It also lets the screen store such a map under RESERVEDORDERS and remove
 * given orders from AllOrders. getOrders saves the range in fields that the background parser
 * reads later, so the range from the latest call applies. Parsing and deleting run on AsyncTasks,
 * and their results reach the view on the main thread. Every view callback first checks mView, so
 * once onExitActivity clears it, results are dropped silently.
 */
package ae.brirafen.foodtaxi.presenter.moveorders;

import ae.brirafen.foodtaxi.firebase.OrderSort;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.ReserveOrderDetail;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoveOrderPresenterImpl implements MoveOrderContract.Presenter, ValueEventListener {

    private MoveOrderContract.ActivityView mView;
    private OrderSort mOrderSort;
    private DatabaseReference mDatabaseReference;
    /**
     * Both bounds are inclusive when DataParserTask filters.
     */
    private Date fromDate;
    private Date toDate;

    public MoveOrderPresenterImpl(MoveOrderContract.ActivityView view) {
        mView = view;
        mOrderSort = new OrderSort();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders");
    }


    @Override
    public void getOrders(Date from_date, Date to_date) {

        fromDate = from_date;
        toDate = to_date;

        if (mView != null) {
            mView.setProgress(true);
        }
        // Removing first means this listener is attached only once, however often getOrders is
        // called.
        mDatabaseReference.removeEventListener(this);
        mDatabaseReference.addValueEventListener(this);
    }

    @Override
    public void moveOrder(Map<String, List<Order>> map, String date_key) {
        if (mView != null) {
            mView.setMoveOrderProgress(true);
        }
        // setValue replaces everything stored under RESERVEDORDERS/<date_key> with the whole map,
        // and the map's keys become the child keys.
        DatabaseReference dRef = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS");
        dRef.child(date_key).setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                if (mView != null) {
                    if (task.isSuccessful()) {
                        mView.onMoveOrderSuccessfully();
                    } else {
                        // The move progress flag set above is not cleared here; DeleteOrderTask's
                        // completion is the only place in this class that turns it off.
                        mView.onMoveOrderFailed(task.getException().getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void deleteOrder(List<ReserveOrderDetail> reserveOrderDetails) {
        // A null list or an already detached view makes this a no-op, so no progress or result
        // callback fires.
        if (reserveOrderDetails != null && mView != null) {
            new DeleteOrderTask().execute(reserveOrderDetails);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            // Detaching on the first snapshot turns the listener into a single read, so later
            // changes to AllOrders show up only after another getOrders call.
            mDatabaseReference.removeEventListener(this);
            new DataParserTask().execute(dataSnapshot);
        } else {
            if (mView != null) {
                mView.setProgress(false);
                mView.onGetAllOrdersFailed("Can't get order list");
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null) {
            mView.setProgress(false);
            mView.onGetAllOrdersFailed(databaseError.getMessage());
        }
    }

    @Override
    public void onExitActivity() {
        mDatabaseReference.removeEventListener(this);
        mDatabaseReference = null;
        mView = null;
    }

    /**
     * Reads two levels below the root: each child node, then each order under it. Any exception
     * while mapping or filtering any order abandons the whole result and returns null, which
     * onPostExecute reports as a failure.
     */
    private class DataParserTask extends AsyncTask<DataSnapshot, Void, Map<String, List<Order>>> {

        @Override
        protected Map<String, List<Order>> doInBackground(DataSnapshot... dataSnapshots) {
            try {
                Map<String, List<Order>> final_list = new HashMap<>();
                for (DataSnapshot dSnap : dataSnapshots[0].getChildren()) {
                    for (DataSnapshot snapshot : dSnap.getChildren()) {
                        Order order = snapshot.getValue(Order.class);

                        // keep only orders created within [fromDate, toDate], grouped by restaurant
                        Date creation_date = DateUtility.getDateForComparison(order.getOrder_creation_date());
                        // Example: if fromDate and toDate are the same comparison date, only
                        // orders whose comparison date equals it pass both checks.
                        if (fromDate.equals(creation_date) || fromDate.before(creation_date)){
                            if (toDate.equals(creation_date) || toDate.after(creation_date)){

                                // Within a restaurant's list, orders keep snapshot order; the
                                // HashMap gives restaurant keys no defined order.
                                if (final_list.containsKey(order.getRestaurant_info().getUid())) {
                                    final_list.get(order.getRestaurant_info().getUid()).add(order);
                                } else {
                                    List<Order> list = new ArrayList<>();
                                    list.add(order);
                                    final_list.put(order.getRestaurant_info().getUid(), list);
                                }
                            }
                        }

                    }
                }
                return final_list;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Map<String, List<Order>> map) {
            if (mView != null && map != null) {
                mView.setProgress(false);
                mView.onGetAllOrdersSuccessful(map);
                cancel(true);
            } else if (mView != null) {
                mView.setProgress(false);
                mView.onGetAllOrdersFailed("Can't get order list");
            }
        }
    }


    /**
     * Deletes each listed order by writing null at AllOrders/<detail UUID>/<order id>.
     */
    private class DeleteOrderTask extends AsyncTask<List<ReserveOrderDetail>, Void, Void> {

        @Override
        protected Void doInBackground(List<ReserveOrderDetail>... params) {
            for (ReserveOrderDetail detail : params[0]) {
                DatabaseReference ordersRef = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(detail.getUUID());
                for (Order order : detail.getList()) {
                    ordersRef.child(order.getOrder_id()).setValue(null);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // This runs once every removal has been issued, and the write results are not
            // inspected, so the view always hears success.
            super.onPostExecute(aVoid);

            if (mView != null) {
                mView.setMoveOrderProgress(false);
                mView.onDeleteOrderSuccessfully();
            }
        }
    }
}
