/*
 * Shows the driver the orders of one city for a working day that runs from 05:00 to 03:00 the next
 * morning. The whole AllOrders tree is read through a value listener and cached in dataSnapshot.
 * Later getOrder calls reuse that cache, while each database change replaces it. Every parse runs
 * in DataParserTask off the main thread. The task filters by city, date and driver, raises
 * notifications through publishProgress and hands a sorted list to the view.
 */
package ae.brirafen.foodtaxi.presenter.driver;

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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DriverOrderPresenterImpl implements DriverOrdersContract.Presenter, ValueEventListener {

    private DriverOrdersContract.ListView view;
    private DatabaseReference databaseReference;
    /**
     * Latest full AllOrders snapshot, which stays null until the first onDataChange.
     */
    private DataSnapshot dataSnapshot;
    private OrderSort orderSort;
    /**
     * Inclusive bounds of the current filter, written by getOrder and read by DataParserTask.
     */
    private Date fromDate;
    private Date toDate;
    private String mUid;
    private int cityId = 0;

    public DriverOrderPresenterImpl(DriverOrdersContract.ListView view, String uid, int cityId) {
        this.view = view;
        orderSort = new OrderSort();
        mUid = uid;
        this.cityId = cityId;
        databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").getRef();
    }

    /**
     * Loads the orders of the current (day == 0) or previous (day == 1) working day from firebase
     */
    @Override
    public void getOrder(int day) {
        Calendar instance = Calendar.getInstance();

        // Before 04:00 the clock still belongs to the previous working day. Example: at 02:30 on
        // the 10th the base moves to the 9th, so day 0 spans the 9th at 05:00 to the 10th at
        // 03:00.
        if (instance.get(Calendar.HOUR_OF_DAY) <= 3) {
            instance.add(Calendar.DAY_OF_MONTH, -1);
        }

        instance.set(Calendar.HOUR_OF_DAY, 5);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);

        if (day == 0) {
            fromDate = instance.getTime();
            instance.add(Calendar.DAY_OF_MONTH, 1);
            instance.set(Calendar.HOUR_OF_DAY, 3);
            toDate = instance.getTime();

        } else if (day == 1) {
            // Day 1 moves one day further back. Example: at 14:00 on the 10th it spans the 9th at
            // 05:00 to the 10th at 03:00. Any other day value leaves fromDate and toDate as they
            // were.
            instance.add(Calendar.DAY_OF_MONTH, -1);
            fromDate = instance.getTime();

            instance.set(Calendar.HOUR_OF_DAY, 3);
            instance.add(Calendar.DAY_OF_MONTH, 1);
            toDate = instance.getTime();

        }

        if (view != null) {
            view.setProgress(true);
        }

        // The listener is registered only while no snapshot is cached. After that, the cached data
        // is parsed again with the new range.
        if (dataSnapshot == null) {
            databaseReference.addValueEventListener(this);
        } else {
            new DataParserTask().execute(dataSnapshot);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            this.dataSnapshot = dataSnapshot;
            new DataParserTask().execute(this.dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (view != null) {
            view.setProgress(false);
            view.onGetOrdersListFailed(databaseError.getMessage());
        }
    }

    @Override
    public void onActivityDestroy() {
        view = null;
        databaseReference.removeEventListener(this);
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, Order, List<Order>> {

        @Override
        protected List<Order> doInBackground(DataSnapshot... params) {
            try {
                List<Order> filteredOrders = new ArrayList<>();

                // Orders sit two levels below AllOrders: one level for the parent key and one for
                // each order.
                for (DataSnapshot values : params[0].getChildren()) {
                    for (DataSnapshot data : values.getChildren()) {
                        Order order = data.getValue(Order.class);

                        Date dt = DateUtility.getDateForComparison(order.getOrder_creation_date());
                        String driverUid = order.getDriver_info().getUid();

                        // Both ends of the date range are inclusive.
                        if (order.getCity().getCity_id() == cityId &&
                                (fromDate.equals(dt) || fromDate.before(dt)) &&
                                (toDate.equals(dt) || toDate.after(dt))) {

                            // Lists unassigned orders (status 0) and any order carrying this
                            // driver's uid, whatever its status.
                            if (order.getOrder_status() == 0 || driverUid.matches(mUid)) {
                                filteredOrders.add(order);
                            }
                            // Notifies for three cases: unassigned orders that are not cancelled,
                            // this driver's food-ready orders with status below 2, and this
                            // driver's cancelled orders.
                            if ((order.getOrder_status() == 0 && !order.isCancelled()) || (order.isFood_ready() && mUid.matches(order.getDriver_info().getUid()) && order.getOrder_status() < 2)
                                    || (order.isCancelled() && mUid.matches(order.getDriver_info().getUid()))) {
                                publishProgress(order);
                            }

                        }
                    }
                }
                Collections.sort(filteredOrders, orderSort);
                return filteredOrders;
            } catch (Exception ex) {
                // Any exception while parsing yields an empty list, which onPostExecute still
                // delivers as a success.
                ex.printStackTrace();
                if (view != null) {
                    view.setProgress(false);
                }

                return new ArrayList<>();
            }
        }

        @Override
        protected void onProgressUpdate(Order... values) {
            if (view != null) {
                // Runs on the main thread once for each published order.
                view.showNotification(values[0]);
            }
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            if (view != null) {
                view.setProgress(false);
                view.onGetOrdersListSuccessful(orders);
                cancel(true);
            }
        }
    }
}
