/*
 * Loads the current driver's orders for today from the OrdersBackup part of the Firebase database
 * and keeps the view updated while listening. setEventListener(true) attaches this object as a
 * value listener. DataParserTask flattens, filters and sorts each snapshot in the background, then
 * delivers it to the view, or reports a failure if parsing throws. setEventListener(false) clears
 * the view and detaches the listener, after which results are discarded.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TodayOrdersPresenterImpl implements TodayOrdersContract.Presenter, ValueEventListener {

    private TodayOrdersContract.ActivityView view;
    private DatabaseReference databaseReference;
    private OrderSort orderSort;
    private String mUid;

    public TodayOrdersPresenterImpl(TodayOrdersContract.ActivityView view, String mUid) {
        this.view = view;
        this.orderSort = new OrderSort();
        this.mUid = mUid;
        // The day node is fixed at construction as OrdersBackup/<MMyyyy>/<ddMM> from the device
        // clock, so a presenter kept past midnight still watches the earlier day. The English
        // locale keeps the digits ASCII whatever the device language.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat parentKeyFormat = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        SimpleDateFormat childKeyFormat = new SimpleDateFormat("ddMM", Locale.ENGLISH);
        databaseReference = FirebaseDatabase.getInstance().getReference().child("OrdersBackup")
                .child(parentKeyFormat.format(calendar.getTimeInMillis()))
                .child(childKeyFormat.format(calendar.getTimeInMillis()))
                .getRef();
    }

    @Override
    public void setEventListener(boolean event) {
        if (event) {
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
            view.onGetOrderFailed(databaseError.getMessage());
        }
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, Order, List<Order>> {

        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            try {
                ArrayList<Order> list = new ArrayList<>();
                // The day node holds groups and each group holds orders, hence the two loops. An
                // order is kept when mUid fully matches its driver uid taken as a regex, which for
                // plain ids behaves like equality.
                for (DataSnapshot data: dataSnapshots[0].getChildren()) {
                    for (DataSnapshot orderData : data.getChildren()) {
                        Order order = orderData.getValue(Order.class);
                        if (mUid.matches(order.getDriver_info().getUid())) list.add(order);
                    }
                }
                Collections.sort(list, orderSort);
                return list;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Any failure, such as an order without driver info, yields null, which
                // onPostExecute turns into the "Can't get order list" error.
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            if (view != null) {
                view.setProgress(false);
                if (orders == null) view.onGetOrderFailed("Can't get order list");
                else view.onGetOrdersSuccessful(orders);
                cancel(true);
            }
        }
    }
}
