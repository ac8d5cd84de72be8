/*
 * Lists a restaurant's orders that are below status 3 and not cancelled, from the live order list
 * with no date range, and re-sends the sorted list on every change. The node is fixed in the
 * constructor. getMyOrders re-registers the listener, and each snapshot is parsed in a background
 * DataParserTask.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScheduledOrderPresenterImpl implements ScheduledOrderContract.Presenter, ValueEventListener {

    private ScheduledOrderContract.OrderListView mView;
    private OrderSort mOrderSort;
    private DatabaseReference mDatabaseReference;

    public ScheduledOrderPresenterImpl(ScheduledOrderContract.OrderListView view, String rest_id){
        this.mView = view;
        mOrderSort = new OrderSort();
        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(rest_id).getRef();
    }

    @Override
    public void getMyOrders() {
        if(mView != null) mView.setProgress(true);
        // Removing first avoids a duplicate registration, and adding again triggers a fresh
        // initial read.
        mDatabaseReference.removeEventListener(this);
        mDatabaseReference.addValueEventListener(this);
    }

    @Override
    public void delete(String order_id) {
        // Writing null removes the order, and the listener then delivers the updated list.
        mDatabaseReference.child(order_id).setValue(null);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if(dataSnapshot != null){
            new DataParserTask().execute(dataSnapshot);
        }else{
            if(mView != null){
                mView.setProgress(false);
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
        mDatabaseReference.removeEventListener(this);
        mView = null;
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, List<Order>, List<Order>>{

        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            List<Order> orderList = new ArrayList<>();
            try {
                Order order;
                for( DataSnapshot dr : dataSnapshots[0].getChildren() ){
                    // Keys are not copied into the orders in this list.
                    order = dr.getValue(Order.class);
                    // For example, status 1 and not cancelled is kept, while status 3, or status 1
                    // with cancelled set, is skipped.
                    if( order.getOrder_status() >= 3 || order.isCancelled() ) {
                        continue;
                    }else
                       orderList.add(order);
                }
                Collections.sort(orderList, mOrderSort);
            }
            catch (Exception ex){
                ex.printStackTrace();
                // Any exception replaces the list with null, which is reported as a failure.
                orderList = null;
            }
            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> orderList) {
            // When the view is already detached, the parsed list is discarded.
            if(mView != null) {
                mView.setProgress(false);
                if (orderList == null) mView.onGetAllOrdersFailed("Can't get order list");
                else mView.onGetAllOrdersSuccessful(orderList);
                cancel(true);
            }
        }
    }
}
