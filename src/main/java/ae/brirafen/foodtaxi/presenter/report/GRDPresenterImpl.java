/*
 * Builds a report of finished orders (status 3 or higher) within a date range from the Firebase
 * database, optionally limited to one restaurant and one driver. getOrders picks the node by month
 * and attaches this object as a value listener, and DataParserTask filters the snapshot in the
 * background. The first delivered result removes the listener, so each request acts as a single
 * read. onActivityDestroy clears the view and detaches the listener.
 */
package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.text.Regex;

@SuppressWarnings("ALL")
public class GRDPresenterImpl implements GRDContract.Presenter, ValueEventListener{

    private GRDContract.ReportView mView;
    private Date fromDate, toDate;
    private DatabaseReference databaseReference;
    /**
     * An empty restId or driverId disables that filter. Otherwise the order's uid must fully match
     * the stored id used as a regex pattern.
     */
    private String restId, driverId;

    public GRDPresenterImpl(GRDContract.ReportView mView, String restId, String driverId) {
        this.mView = mView;
        this.restId = restId;
        this.driverId = driverId;
    }

    @Override
    public void getOrders(Date from, Date to) {
        // The range is stored before the view check because the background task reads fromDate and
        // toDate later.
        fromDate = from;
        toDate = to;
        if (mView == null) return;
        mView.setProgress(true);
        // The MMyyyy key of now is compared with that of the from date. If they are equal the
        // AllOrders node is used, otherwise RESERVEDORDERS/<MMyyyy of from>. Example: a from date
        // in the current month reads AllOrders whatever the to date, while one in an earlier month
        // reads that month's reserved node.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat keySimpleFormat = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        String currentDateKey = keySimpleFormat.format(calendar.getTime());
        calendar.setTimeInMillis(from.getTime());
        keySimpleFormat = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        String requestKey = keySimpleFormat.format(calendar.getTime());
        if (new Regex(requestKey).matches(currentDateKey))
            databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").getRef();
        else
            databaseReference = FirebaseDatabase.getInstance().getReference().child("RESERVEDORDERS").child(requestKey).getRef();
        // Removing first keeps a repeated request on the same path from registering the listener
        // twice.
        databaseReference.removeEventListener(this);
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy() {
        mView = null;
        if (databaseReference != null) databaseReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null)
            new DataParserTask().execute(dataSnapshot);
        else if (mView != null)
            mView.onGetOrdersFailed("Unable to get data from server.");
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null)
            mView.onGetOrdersFailed(databaseError.getMessage());
    }


    private class DataParserTask extends AsyncTask<DataSnapshot, Void, List<Order>> {

        @Override
        protected List<Order> doInBackground(DataSnapshot... dataSnapshots) {
            ArrayList<Order> list = new ArrayList<>();
            try {
                // The snapshot has two levels below the chosen node, and each grandchild is read
                // as an Order.
                for (DataSnapshot data: dataSnapshots[0].getChildren()) {
                    for (DataSnapshot orderSnapshot: data.getChildren()) {
                        Order order = orderSnapshot.getValue(Order.class);
                        if (order.getOrder_status() >= 3 && (TextUtils.isEmpty(restId) || order.getRestaurant_info().getUid().matches(restId))
                                && (TextUtils.isEmpty(driverId) || order.getDriver_info().getUid().matches(driverId))) {
                            // Both bounds are inclusive, so a date equal to fromDate or toDate is
                            // kept.
                            Date date = DateUtility.getDateForComparison(order.getOrder_creation_date());
                            if ((fromDate.equals(date) || fromDate.before(date))
                                    && (toDate.equals(date) || toDate.after(date))) list.add(order);
                        }
                    }
                }
            } catch (Exception ex) { ex.printStackTrace(); list = null; }
            // null means some order failed to parse, for example because it lacks restaurant or
            // driver info.
            return list;
        }

        @Override
        protected void onPostExecute(List<Order> orders) {
            if (mView != null) {
                mView.setProgress(false);
                if (orders != null) mView.onGetOrdersSuccessful(orders);
                else mView.onGetOrdersFailed("Unable to get data from server.");
                // Detaching after the first result makes the request one-shot. It is skipped when
                // the view is gone, because onActivityDestroy has already detached the listener.
                databaseReference.removeEventListener(GRDPresenterImpl.this);
            }
        }
    }
}
