/*
 * Loads orders from a Firebase Realtime Database node and hands the orders created within a chosen
 * day or day range to a report view. getOrders stores the date bounds and registers this presenter
 * as a value listener. Each snapshot that arrives is parsed on a background AsyncTask, which
 * filters by creation day and returns the result to the view on the main thread. After one
 * delivery the listener is removed, so each getOrders call yields a single result.
 * onActivityDestroy clears the view so that late callbacks are dropped.
 */
package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.Order;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ReportPresenter implements ReportContract.Presenter, ValueEventListener{

    private ReportContract.ReportView mReportView;

    private DatabaseReference mFbReference;

    /**
     * Filter bounds set by getOrders and read by the background task.
     */
    private Date from, to;

    public ReportPresenter(ReportContract.ReportView reportView, String userId){
        this.mReportView = reportView;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        // A non-empty userId selects that user's branch under AllOrders; a null or empty one
        // selects the RESERVEDORDERS node instead.
        if(!TextUtils.isEmpty(userId)) {
            mFbReference = firebaseDatabase.getReference().child("AllOrders").child(userId);
        } else {
            mFbReference = firebaseDatabase.getReference().child("RESERVEDORDERS");
        }
    }

    @Override
    public void getOrders(Date from, Date to) {
        this.from = from;
        this.to = to;

        // Removing before adding keeps at most one registration of this listener, so repeated
        // calls do not stack duplicate callbacks.
        mFbReference.removeEventListener(this);
        mFbReference.addValueEventListener(this);

        if(mReportView != null){
            mReportView.setProgress(true);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Nulling the view makes onCancelled and onPostExecute skip all view calls after
        // destruction.
        mReportView = null;

        mFbReference.removeEventListener(this);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Parsing is moved off the main thread because the snapshot may hold many nested orders.
        if(dataSnapshot != null) {
            new DataParserTask()
                    .execute(dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // Hides the spinner without delivering any list.
        if(mReportView != null){
            mReportView.setProgress(false);
        }
    }

    /**
     * Truncates a timestamp to midnight in the device's default time zone, so an order at 15:30
     * compares as 00:00:00.000 of the same day; 0 yields null.
     */
    private Date convertToDate(long milliseconds){
        if(milliseconds != 0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(milliseconds);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }else {
            return null;
        }
    }

    @SuppressWarnings("ConstantConditions")
    private class DataParserTask extends AsyncTask<DataSnapshot, List<Order>, List<Order>>{

        @Override
        protected void onPreExecute() { }

        @Override
        protected List<Order> doInBackground(DataSnapshot... params) {
            List<Order> orderList;
            try {
                // Orders sit two levels deep: each child of the root is a group, and each of its
                // children is deserialized as one Order.
                Iterator<DataSnapshot> dataIterator = params[0].getChildren().iterator();
                orderList = new ArrayList<>();

                Iterator<DataSnapshot> data;
                DataSnapshot dataS, dataSData;

                while (dataIterator.hasNext()){
                    dataS = dataIterator.next();

                    data = dataS.getChildren().iterator();

                    while (data.hasNext()){
                        dataSData = data.next();

                        Order order = dataSData.getValue(Order.class);
                        Date creationDate = convertToDate(order.getOrder_creation_date());
                        // With only from set, an order matches when its creation day equals from
                        // exactly, which needs from to be at local midnight too. With neither
                        // bound set, nothing is added.
                        if(from != null && to == null) {
                            if (from.compareTo(creationDate) == 0){
                                orderList.add(order);
                            }
                        }else if(from != null && to != null){
                            // Both bounds are inclusive: from ≤ creation day ≤ to.
                            if((from.equals(creationDate) || from.before(creationDate)) &&
                                    (to.equals(creationDate) || to.after(creationDate))){
                                orderList.add(order);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as a null order or a zero timestamp that gives a null date
                // for the comparisons, replaces the whole result with an empty list.
                orderList = new ArrayList<>();
            }

            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> customers) {

            if (mReportView != null) {
                mReportView.setProgress(false);
                mReportView.onGetOrders(customers);
                // Detaching after the first delivery makes each getOrders call a one-shot fetch.
                mFbReference.removeEventListener(ReportPresenter.this);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private class DataParser extends AsyncTask<DataSnapshot, List<Order>, List<Order>> {

        @Override
        protected void onPreExecute() { }

        @Override
        protected List<Order> doInBackground(DataSnapshot... params) {
            List<Order> orderList;
            try {
                Iterator<DataSnapshot> dataIterator = params[0].getChildren().iterator();
                orderList = new ArrayList<>();

                Iterator<DataSnapshot> data;
                DataSnapshot dataS, dataSData;

                while (dataIterator.hasNext()){
                    dataS = dataIterator.next();

                    data = dataS.getChildren().iterator();

                    while (data.hasNext()){
                        dataSData = data.next();

                        // Same two-level walk and day filter as DataParserTask.
                        Order order = dataSData.getValue(Order.class);
                        Date creationDate = convertToDate(order.getOrder_creation_date());
                        if(from != null && to == null) {
                            if (from.compareTo(creationDate) == 0){
                                orderList.add(order);
                            }
                        }else if(from != null && to != null){
                            if((from.equals(creationDate) || from.before(creationDate)) &&
                                    (to.equals(creationDate) || to.after(creationDate))){
                                orderList.add(order);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                orderList = new ArrayList<>();
            }

            return orderList;
        }

        @Override
        protected void onPostExecute(List<Order> customers) {

            if (mReportView != null) {
                mReportView.setProgress(false);
                mReportView.onGetOrders(customers);
                // Ends the listener registration once the list has been delivered.
                mFbReference.removeEventListener(ReportPresenter.this);
            }
        }
    }

}
