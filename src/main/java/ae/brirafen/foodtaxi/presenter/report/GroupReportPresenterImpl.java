package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.GroupReport;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Presenter for order reports grouped by restaurant or by driver
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class GroupReportPresenterImpl implements GroupReportContract.Presenter, ValueEventListener {

    // the fragment instance of the presenter
    private GroupReportContract.ReportView mView;

    // Firebase reference
    private DatabaseReference databaseReference;

    // date range to get orders
    private Date fromDate, toDate;

    // id of the user whose orders are reported
    private String userId;

    // indicator to determine what to group by
    private int groupBy;

    /**
     * @param view the fragment instance of the presenter
     * @param uId id of the user whose orders are reported
     * @param groupBy indicator of what to use to group by
     *                23 for restaurant or 24 for driver
     */
    public GroupReportPresenterImpl(GroupReportContract.ReportView view, String uId, int groupBy){
        this.mView = view;
        this.userId = uId;
        this.groupBy = groupBy;
    }

    /**
     * getting the grouped report list
     * @param from date range from
     * @param to date range to
     */
    @Override
    public void getGroupReport(Date from, Date to) {
        // The dates are stored before the view check, so the background parse always filters on
        // the latest range requested.
        this.fromDate = from;
        this.toDate = to;

        if(mView == null){
            return;
        }

        mView.setProgress(true);

        // Both months are formatted as "MMyyyy"; month 03 of year YYYY gives "03YYYY".
        Calendar current = Calendar.getInstance();
        SimpleDateFormat currentMonthFormat = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        String currentMonth = currentMonthFormat.format(current.getTime());

        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(from.getTime());
        SimpleDateFormat selectedMonthFormat = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        // Only the month of from picks the node to read, so orders in other months of the range
        // are never loaded.
        String month = selectedMonthFormat.format(selected.getTime());

        // check which firebase database to access depending on selected date
        if(currentMonth.matches(month)){
            databaseReference = FirebaseDatabase.getInstance().getReference()
                    .child("AllOrders").getRef();
        } else {
            databaseReference = FirebaseDatabase.getInstance().getReference()
                    .child("RESERVEDORDERS").child(month).getRef();
        }

        // access firebase
        databaseReference.removeEventListener(this);
        // Removing first keeps repeated calls from registering this listener twice on the same
        // reference.
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onActivityDestroy() {
        // Clearing the view makes pending callbacks and parse tasks skip their UI work. The
        // reference is still null if no report has been requested yet.
        mView = null;
        if (databaseReference != null) {
            databaseReference.removeEventListener(this);
        }
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // check the records retrieved from firebase
        if (dataSnapshot != null) {
            // Each snapshot is parsed on its own background task, so a change event that arrives
            // before removal starts a second parse.
            new DataParserTask()
                    .execute(dataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null) {
            mView.setProgress(false);
            mView.onGetGroupListFailed(databaseError.getMessage());
        }
    }

    /**
     * separate the database access from the UI thread
     */
    @SuppressWarnings("ALL")
    private class DataParserTask extends AsyncTask<DataSnapshot, Void, List<GroupReport>> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected List<GroupReport> doInBackground(DataSnapshot... params) {
            List<GroupReport> reports = new ArrayList<>();
            try {
                Map<String, GroupReport> existingGroups = new HashMap<>();

                // Orders sit two levels below the reference: one child per group of orders, then
                // one child per order.
                for(DataSnapshot orders: params[0].getChildren()) {
                    for(DataSnapshot order : orders.getChildren()) {
                        // A null order or any missing nested field throws, and the catch below
                        // turns the whole report into a failure.
                        Order r = order.getValue(Order.class);

                        // variables to be used to determine where to group by
                        String groupId = "";
                        String orderUserId = "";
                        String groupName = "";
                        String groupPic = "";

                        // group by restaurant
                        if(groupBy == 23) {
                            // With group 23 the rows are restaurants and the filtering user is the
                            // order's driver. With group 24 the roles swap. Restaurant and driver
                            // info are both read before the status filter, so even skipped orders
                            // need both.
                            groupId = r.getRestaurant_info().getUid();
                            orderUserId = r.getDriver_info().getUid();
                            groupName = r.getRestaurant_info().getName();
                            groupPic = r.getRestaurant_info().getPicture_url();
                        }

                        // group by driver
                        else if(groupBy == 24) {
                            groupId = r.getDriver_info().getUid();
                            orderUserId = r.getRestaurant_info().getUid();
                            groupName = r.getDriver_info().getName();
                            groupPic = r.getDriver_info().getPicture_url();
                        }

                        // skip orders whose status is below 3
                        if (r.getOrder_status() < 3) {
                            continue;
                        }

                        // order does not belong to the selected user
                        if (!orderUserId.matches(userId)) {
                            continue;
                        }

                        // get the date of the order
                        Date date = DateUtility.getDateForComparison(r.getOrder_creation_date());

                        // order date is not within the dates selected by the user
                        if(!(fromDate.equals(date) || fromDate.before(date))
                                || !(toDate.equals(date)  || toDate.after(date))) {
                            continue;
                        }

                        // add the order to its group
                        if (existingGroups.containsKey(groupId)) {
                            GroupReport existingGroup = existingGroups.get(groupId);

                            calculate(r, existingGroup);

                        } else {

                            GroupReport report = new GroupReport();
                            report.setUid(groupId);
                            report.setFullName(groupName);
                            report.setPictureUrl(groupPic);

                            calculate(r, report);

                            existingGroups.put(groupId, report);
                            reports.add(report);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A null result tells onPostExecute to report a failure rather than an empty list.
                reports = null;
            }

            return reports;
        }

        /**
         * add order details to the appropriate variables depending on payment method and zones
         * @param order  the order of the iteration
         * @param report the GroupReport of the iteration
         */
        private void calculate(Order order, GroupReport report) {
            boolean addTrip = true;
            // A single payment method books the whole bill_cost under that method. Otherwise each
            // split payment is booked under its own method. For example, 30 cash plus 20 online
            // adds 30 to cash, 20 to online and one trip.
            if (!TextUtils.isEmpty(order.getPayment_method())) {

                add(order.getCustomer_info().getZone().getZone_no(),
                        report,
                        order.getPayment_method().toLowerCase(),
                        order.getBill_cost(),
                        addTrip);

            } else {


                for(PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                    add(order.getCustomer_info().getZone().getZone_no(),
                            report,
                            method.getMethod().toLowerCase(),
                            method.getAmount(),
                            addTrip);

                    // The trip is counted only with the first split payment. An empty payment list
                    // counts no trip at all.
                    addTrip = false;
                }
            }
        }

        /**
         * add the values to the appropriate variables depending on the payment method and zones
         * of the current iteration
         * @param zone the zone number
         * @param report the corresponding GroupReport value
         * @param method the payment method
         * @param amount the cost of the trip of the current iteration
         * @param addTrip indicator to add to the trip count
         */
        private void add(int zone, GroupReport report, String method, float amount, boolean addTrip) {
            // Zones outside 1 to 5 are dropped entirely, trip count included.
            switch (zone) {
                case 1:
                    if(addTrip) {
                        report.setZ1TO(report.getZ1TO() + 1);
                    }
                    // The method arrives lowercased. A method other than these three still counts
                    // the trip but adds no amount.
                    if(method.matches("online")) {
                        report.setZ1OS(report.getZ1OS() + amount);
                    } else if(method.matches("cash")) {
                        report.setZ1CS(report.getZ1CS() + amount);
                    } else if(method.matches("credit card")) {
                        report.setZ1CCS(report.getZ1CCS() + amount);
                    }
                    break;
                case 2:
                    if(addTrip) {
                        report.setZ2TO(report.getZ2TO() + 1);
                    }
                    if(method.matches("online")) {
                        report.setZ2OS(report.getZ2OS() + amount);
                    } else if(method.matches("cash")) {
                        report.setZ2CS(report.getZ2CS() + amount);
                    } else if(method.matches("credit card")) {
                        report.setZ2CCS(report.getZ2CCS() + amount);
                    }
                    break;
                case 3:
                    if(addTrip) {
                        report.setZ3TO(report.getZ3TO() + 1);
                    }
                    if(method.matches("online")) {
                        report.setZ3OS(report.getZ3OS() + amount);
                    } else if(method.matches("cash")) {
                        report.setZ3CS(report.getZ3CS() + amount);
                    } else if(method.matches("credit card")) {
                        report.setZ3CCS(report.getZ3CCS() + amount);
                    }
                    break;
                case 4:
                    if(addTrip) {
                        report.setZ4TO(report.getZ4TO() + 1);
                    }
                    if(method.matches("online")) {
                        report.setZ4OS(report.getZ4OS() + amount);
                    } else if(method.matches("cash")) {
                        report.setZ4CS(report.getZ4CS() + amount);
                    } else if(method.matches("credit card")) {
                        report.setZ4CCS(report.getZ4CCS() + amount);
                    }
                    break;
                case 5:
                    if(addTrip) {
                        report.setZ5TO(report.getZ5TO() + 1);
                    }
                    if(method.matches("online")) {
                        report.setZ5OS(report.getZ5OS() + amount);
                    } else if(method.matches("cash")) {
                        report.setZ5CS(report.getZ5CS() + amount);
                    } else if(method.matches("credit card")) {
                        report.setZ5CCS(report.getZ5CCS() + amount);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(List<GroupReport> reports) {

            if (mView != null) {
                mView.setProgress(false);
                if (reports != null) {
                    mView.onGetGroupListSuccessful(reports);
                } else {
                    mView.onGetGroupListFailed("Can't get order list");
                }
                // Removing the listener after the first result makes each request one-shot. When
                // the view is gone, onActivityDestroy has already removed it.
                databaseReference.removeEventListener(GroupReportPresenterImpl.this);
            }
        }
    }
}
