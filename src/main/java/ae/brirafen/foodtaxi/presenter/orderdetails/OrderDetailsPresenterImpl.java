/*
 * Watches one order in the database and writes changes back to the same place. getOrderDetails
 * picks the location from the order's month and stays attached, so each later change to that order
 * reaches the view through onDataChange. pickOrder writes to the reference chosen there, so
 * getOrderDetails must run first.
 */
package ae.brirafen.foodtaxi.presenter.orderdetails;

import ae.brirafen.foodtaxi.model.Order;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OrderDetailsPresenterImpl implements OrderDetailsContract.OrderDetailsPresenter, ValueEventListener {

    private OrderDetailsContract.OrderDetailsView mView;
    private DatabaseReference mDatabaseReference;

    public OrderDetailsPresenterImpl(OrderDetailsContract.OrderDetailsView orderView) {
        mView = orderView;
    }

    @Override
    public void getOrderDetails(Date order_date, String rest_id, String order_id, String orderKey) {

        Calendar cal = Calendar.getInstance();
        // The key is a two-digit month followed by a four-digit year, so the same month in
        // different years gives different keys.
        SimpleDateFormat sdf = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);

        String currentMonth = sdf.format(cal.getTime());

        cal.setTimeInMillis(order_date.getTime());
        String orderMonth = sdf.format(order_date.getTime());

        // Both strings hold only digits, so this regex match acts as equality. An order from the
        // current month is read from AllOrders by order_id; an order from any other month is read
        // from RESERVEDORDERS under that month key, by orderKey.
        if (currentMonth.matches(orderMonth)) {
            //order from the current month
            mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(rest_id).child(order_id).getRef();
        } else {
            //reserve order
            mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS").child(orderMonth).child(rest_id).child(orderKey).getRef();
        }
        mDatabaseReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
        if (mDatabaseReference != null) {
            mDatabaseReference.removeEventListener(this);
        }
    }

    @Override
    public void pickOrder(Order order) {
        // setValue replaces the whole stored order, and the listener attached in getOrderDetails
        // then passes the new value to the view.
        mDatabaseReference.setValue(order);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            Order order = dataSnapshot.getValue(Order.class);
            if (mView != null) {
                mView.onOrderUpdatedSuccess(order);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null) {
            mView.onPickOrderFailed(databaseError.getMessage());
        }
        if (mDatabaseReference != null) {
            mDatabaseReference.removeEventListener(this);
        }
    }
}
