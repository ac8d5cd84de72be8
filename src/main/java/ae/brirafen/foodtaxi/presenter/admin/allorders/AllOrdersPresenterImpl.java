/*
 * Loads the orders under the "AllOrders" database node, keeps those whose creation date falls in a
 * requested range, and hands them sorted to the view. getAllOrders stores the range in fields and
 * registers this object as a value listener. Every snapshot the database delivers starts a
 * background task that reads those fields, filters, sorts and posts the result on the main thread.
 * onActivityDestroy clears the view and detaches the listener, after which callbacks and finished
 * tasks deliver nothing.
 */
package ae.brirafen.foodtaxi.presenter.admin.allorders;

import ae.brirafen.foodtaxi.firebase.OrderSort;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AllOrdersPresenterImpl implements AllOrdersContract.Presenter, ValueEventListener {
    private AllOrdersContract.ActivityView mView;
    private DatabaseReference mFbReference;
    private Date fromDate;
    private Date toDate;

    public AllOrdersPresenterImpl(AllOrdersContract.ActivityView ordersView) {
        this.mView = ordersView;
        mFbReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").getRef();
    }

    @Override
    public void getAllOrders(Date from, Date to) {
        this.fromDate = from;
        this.toDate = to;

        if (mView != null)
            mView.setProgress(true);
        // Removing first keeps repeated calls from stacking listeners. The database then sends the
        // current data, and sends it again on every later change, each time re-running the filter
        // with the latest range.
        mFbReference.removeEventListener(this);
        mFbReference.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            new DataParserTask().execute(dataSnapshot);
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
    public void onActivityDestroy() {
        mView = null;
        mFbReference.removeEventListener(this);
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, Void, List<Order>> {
        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            List<Order> orderList = new ArrayList<>();
            try {
                // Orders sit two levels deep, as AllOrders/<group>/<order>, and only the second
                // level is mapped to Order. Any exception here, such as an entry that maps to
                // null, sends the whole result to the catch, and the view gets the failure message
                // instead of a partial list.
                for (DataSnapshot dsp : dataSnapshots[0].getChildren()) {

                    for (DataSnapshot child : dsp.getChildren()) {

                        Order order = child.getValue(Order.class);
                        order.setOrder_key(child.getKey());
                        Date d = DateUtility.getDateForComparison(order.getOrder_creation_date());

                        // Both bounds are inclusive: with from and to set to the same value, an
                        // order whose compared date equals it passes both equals checks and is
                        // kept.
                        if ((fromDate.equals(d) || fromDate.before(d)) && (toDate.equals(d) || toDate.after(d))) {
                            orderList.add(order);
                        }
                    }
                }

                Collections.sort(orderList, new OrderSort());

            } catch (Exception e) {
                e.printStackTrace();
                orderList = null;
            }
            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            if (mView != null) {
                mView.setProgress(false);
                if (orderList != null) {
                    mView.onGetAllOrders(orderList);
                } else {
                    mView.onGetAllOrdersFailed("Can't get order list");
                }
                cancel(true);
            }
        }
    }
}
