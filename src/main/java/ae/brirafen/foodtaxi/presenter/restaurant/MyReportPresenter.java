/*
 * Reads all orders of one month for a restaurant, from the live list when the month is the current
 * one and from that month's reserved node otherwise. Each snapshot is parsed in a background
 * DataParserTask. Once a result reaches an attached view, the presenter stops listening, so later
 * database changes do not refresh the report. No date filter is applied inside the month, and
 * every child becomes an entry.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyReportPresenter implements MyReportContract.Presenter, ValueEventListener {

    private MyReportContract.OrderListView mView;
    private OrderSort mOrderSort;
    private DatabaseReference mDatabaseReference;

    public MyReportPresenter(MyReportContract.OrderListView view){
        this.mView = view;
        mOrderSort = new OrderSort();
    }

    @Override
    public void getMyOrders(Date month, String rest_id) {
        if(mView != null) mView.setProgress(true);

        Calendar calendar = Calendar.getInstance();
        String currentMonth = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(calendar.getTime());
        calendar.setTimeInMillis(month.getTime());

        String selectedMonth = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(calendar.getTime());
        // Detach from the earlier node before switching, so an older query cannot still deliver
        // into this presenter.
        if (mDatabaseReference != null) mDatabaseReference.removeEventListener(this);
        // The month strings are digits only, so matches is exact equality; only the month and year
        // of the given date matter, not its day.
        if (currentMonth.matches(selectedMonth)){
            mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(rest_id).getRef();
        }else{
            mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS").child(selectedMonth).child(rest_id).getRef();
        }
        mDatabaseReference.addValueEventListener(this);
    }

    @Override
    public void delete(String order_id) {
        // Deletes under the node the last getMyOrders chose, so that call must come first.
        mDatabaseReference.child(order_id).setValue(null);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null){
            new DataParserTask().execute(dataSnapshot);
        }else{
            if(mView != null){
                mView.setProgress(false);
                // A null snapshot also ends the read, just as a parsed result does.
                mDatabaseReference.removeEventListener(this);
                mView.onGetAllOrdersFailed("Can't get order list");
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if(mView != null){
            mView.onGetAllOrdersFailed("Can't get order list");
        }
    }

    @Override
    public void onDestroyActivity() {
        // Requires a prior getMyOrders, which sets the reference.
        mDatabaseReference.removeEventListener(this);
        mView = null;
    }


    private class DataParserTask extends AsyncTask<DataSnapshot, List<Order>, List<Order>>{
        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            List<Order> orderList = new ArrayList<>();
            try {
                Order order;

                // Keys are not copied into the orders here.
                Iterator<DataSnapshot> children = dataSnapshots[0].getChildren().iterator();
                while (children.hasNext()){
                    order = children.next().getValue(Order.class);
                    orderList.add(order);
                }
                Collections.sort(orderList, mOrderSort);
            }
            catch (Exception ex){
                ex.printStackTrace();
                // An exception from mapping or sorting discards the partial list, so the view sees
                // a failure rather than an incomplete report.
                orderList = null;
            }
            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            if(mView != null) {
                mView.setProgress(false);
                // Removing the listener here makes the read one-shot.
                mDatabaseReference.removeEventListener(MyReportPresenter.this);
                if (orderList == null) mView.onGetAllOrdersFailed("Can't get order list");
                else mView.onGetAllOrdersSuccessful(orderList);
                cancel(true);
            }
        }
    }
}
