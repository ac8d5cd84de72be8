/*
 * Loads orders for the month containing a given date and hands them to the view as a restaurant
 * summary list and a sorted order list. getOrders chooses the "AllOrders" node for the current
 * month, or that month's child under "RESERVEDORDERS" otherwise, and attaches this presenter as a
 * value listener. Each snapshot is parsed on a background AsyncTask, and the listener is removed
 * once the parsed result has been delivered or parsing throws. onExitActivity detaches the
 * listener and clears the view, using the reference set by getOrders.
 */
package ae.brirafen.foodtaxi.presenter.history;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrdersHistoryPresenterImpl implements OrderHistoryContract.Presenter, ValueEventListener {

    private OrderHistoryContract.ActivityView mView;
    private OrderSort orderSort;
    private DatabaseReference mDatabaseReference;

    public OrdersHistoryPresenterImpl(OrderHistoryContract.ActivityView view){
        mView = view;

        orderSort = new OrderSort();
    }

    @Override
    public void getOrders(Date date){
        if (mView!=null) {
            mView.setProgress(true);
            Calendar currentDate = Calendar.getInstance();

            // "MMyyyy" gives the two-digit month followed by the four-digit year, so any date in
            // March formats as "03" plus its year; the same string names the archive child.
            SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy",Locale.ENGLISH);

            String currentMonth = formatter.format(currentDate.getTime());

            // The Calendar is reused: after the current month is read, it is moved to the
            // requested date.
            currentDate.setTimeInMillis(date.getTime());

            String selectedMonth = formatter.format(currentDate.getTime());

            // matches treats selectedMonth as a regular expression, but the formatted string holds
            // only digits, so this works as an equality test on month and year.
            if (currentMonth.matches(selectedMonth)){
                mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders");
            } else {
                mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS").child(selectedMonth).getRef();
            }


            // The listener fires for the first snapshot and for later changes until it is removed
            // in onPostExecute, the catch block or onExitActivity.
            mDatabaseReference.addValueEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Each snapshot starts a new task, so parsing stays off the main thread.
        if (mView!=null) new DataParserTask().execute(dataSnapshot);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView!=null) mView.onGetOrdersFailed(databaseError.getMessage());
    }

    /**
     * The result maps "0" to one summary Order per restaurant and "1" to every order sorted with
     * OrderSort.
     */
    public class DataParserTask extends AsyncTask<DataSnapshot,Void,Map<String,List<Order>>>{

        @Override
        protected Map<String, List<Order>> doInBackground(DataSnapshot... dataSnapshots) {
            List<Order> orders = new ArrayList<>();
            List<Order> restList = new ArrayList<>();
            Map<String,List<Order>> rMap = new HashMap<>();
            Map<String,Order> map = new HashMap<>();
            try {
                //Orders are nested one level below each child of the snapshot
                for (DataSnapshot restaurantSnapshot : dataSnapshots[0].getChildren() ) {
                    for (DataSnapshot dataSnapshot : restaurantSnapshot.getChildren()){
                        //Not null-checked; malformed data ends up in the catch below
                        Order order = dataSnapshot.getValue(Order.class);
                            // The child's database key is kept on the order as its order key.
                            order.setOrder_key(dataSnapshot.getKey());
                            orders.add(order);

                            // Orders are counted per restaurant uid in the summary's bill number;
                            // three orders from restaurant A and one from B give two summaries
                            // with bill numbers 3 and 1, in first-seen order.
                            if (map.containsKey(order.getRestaurant_info().getUid())){
                                Order o = map.get(order.getRestaurant_info().getUid());
                                o.setBill_no(o.getBill_no()+1);
                            } else {
                                Order newOrder = new Order();
                                newOrder.setRestaurant_info(order.getRestaurant_info());
                                newOrder.setBill_no(1);
                                restList.add(newOrder);
                                map.put(order.getRestaurant_info().getUid(),newOrder);
                            }
                        }

                }
                // Sorting runs once, after orders from all children are collected.
                Collections.sort(orders,orderSort);


                rMap.put("0",restList);
                rMap.put("1",orders);



                return rMap;
            }
            catch (Exception ex){
                ex.printStackTrace();
                // On any parse error the listener is detached and the still-empty map is returned,
                // which onPostExecute delivers as a success with no entries.
                mDatabaseReference.removeEventListener(OrdersHistoryPresenterImpl.this);
            }

            return rMap;
        }

        @Override
        protected void onPostExecute(Map<String,List<Order>> orders) {
            if (mView!=null) {
                mView.setProgress(false);
                mView.onGetOrdersSuccessfully(orders);
                this.cancel(true);
                // Detaching here ends live updates once one parsed result has reached the view.
                mDatabaseReference.removeEventListener(OrdersHistoryPresenterImpl.this);
            }
        }
    }

    @Override
    public void onExitActivity() {
        mDatabaseReference.removeEventListener(OrdersHistoryPresenterImpl.this);
        // Clearing the view makes any task still running skip delivery in onPostExecute.
        mDatabaseReference=null;
        mView = null;
    }
}
