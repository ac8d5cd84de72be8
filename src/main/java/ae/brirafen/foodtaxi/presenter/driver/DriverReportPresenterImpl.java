/*
 * Builds a per-restaurant earnings report for one driver over a date range. createReport stores
 * the range and attaches a value listener to AllOrders, replacing any earlier one. Each snapshot,
 * including every later change, is parsed in DataParserTask. The task keeps orders of this driver
 * with status 3 or higher that fall inside the inclusive range, and folds them into one
 * GroupReport per restaurant uid. Totals are split by customer zone 1 to 5 and by payment method,
 * and the finished list or a failure goes to the view.
 */
package ae.brirafen.foodtaxi.presenter.driver;

import ae.brirafen.foodtaxi.model.GroupReport;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverReportPresenterImpl implements DriverReportContract.Presenter, ValueEventListener {

    private DriverReportContract.ListView view;
    private DatabaseReference databaseReference;
    private Date fromDate;
    private Date toDate;
    /**
     * Compared against each order's driver uid.
     */
    private String driverId;

    public DriverReportPresenterImpl(String driverId, DriverReportContract.ListView view) {
        this.view = view;
        this.driverId = driverId;
        databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").getRef();
    }

    /**
     * Builds a per-restaurant report of the driver's completed orders within the given dates
     */
    @Override
    public void createReport(Date fDate, Date tDate) {
        fromDate = fDate;
        toDate = tDate;
        if (view != null) {
            view.setProgress(true);
        }
        // Removing first keeps the listener registered only once when the report is created again.
        // Adding it then triggers a fresh read with the new range.
        databaseReference.removeEventListener(this);
        databaseReference.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            // Each change to AllOrders rebuilds the whole report from scratch.
            new DataParserTask().execute(dataSnapshot);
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
        // Stops further reads. A task that is already running finishes but skips the view.
        databaseReference.removeEventListener(this);
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, List<GroupReport>, List<GroupReport>> {

        @Override
        protected List<GroupReport> doInBackground(DataSnapshot... params) {
            try {
                // The list keeps restaurants in the order they are first seen. The map finds an
                // existing row by restaurant uid, so every matching order of a restaurant adds to
                // the same GroupReport.
                List<GroupReport> data = new ArrayList<>();
                Map<String, GroupReport> map = new HashMap<>();

                for (DataSnapshot values : params[0].getChildren()) {
                    for (DataSnapshot dt : values.getChildren()) {
                        Order order = dt.getValue(Order.class);
                        // Only orders with status 3 or higher that are assigned to this driver
                        // count.
                        if (order.getOrder_status() >= 3 && order.getDriver_info().getUid().matches(driverId)) {
                            Date dt0 = DateUtility.getDateForComparison(order.getOrder_creation_date());

                            if ((fromDate.equals(dt0) || fromDate.before(dt0)) &&
                                    (toDate.equals(dt0) || toDate.after(dt0))) {

                                if (map.containsKey(order.getRestaurant_info().getUid())) {
                                    calculate(order, map.get(order.getRestaurant_info().getUid()));
                                } else {
                                    // A new row copies the uid, name and picture from the first
                                    // order seen for that restaurant.
                                    GroupReport report = new GroupReport();
                                    report.setUid(order.getRestaurant_info().getUid());
                                    report.setFullName(order.getRestaurant_info().getName());
                                    report.setPictureUrl(order.getRestaurant_info().getPicture_url());

                                    calculate(order, report);

                                    map.put(order.getRestaurant_info().getUid(), report);
                                    data.add(report);
                                }
                            }
                        }
                    }
                }

                return data;
            } catch (Exception ex) {
                ex.printStackTrace();
                // Null signals failure, and onPostExecute turns it into a failure message.
                return null;
            }

        }

        /**
         * Adds one order's payments to the row columns of its customer zone: online amounts go to
         * ZnOS, cash to ZnCS and credit card to ZnCCS, and ZnTO rises by one. Example: a zone 2
         * order paid with 30 in cash and 20 online adds 30 to Z2CS, 20 to Z2OS and 1 to Z2TO.
         */
        private void calculate(Order order, GroupReport report) {
            // Zone numbers outside 1 to 5 match no case, so such orders add neither amounts nor a
            // count.
            switch (order.getCustomer_info().getZone().getZone_no()) {
                case 1:
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                        // Method names are compared in lower case, so Cash and CASH both count as
                        // cash. Any other method is skipped, but the order is still counted.
                        if (method.getMethod().toLowerCase().matches("online")) {
                            report.setZ1OS(report.getZ1OS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("cash")) {
                            report.setZ1CS(report.getZ1CS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("credit card")) {
                            report.setZ1CCS(report.getZ1CCS() + method.getAmount());
                        }
                    }
                    report.setZ1TO(report.getZ1TO() + 1);
                    break;
                case 2:
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                        if (method.getMethod().toLowerCase().matches("online")) {
                            report.setZ2OS(report.getZ2OS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("cash")) {
                            report.setZ2CS(report.getZ2CS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("credit card")) {
                            report.setZ2CCS(report.getZ2CCS() + method.getAmount());
                        }
                    }
                    report.setZ2TO(report.getZ2TO() + 1);
                    break;
                case 3:
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                        if (method.getMethod().toLowerCase().matches("online")) {
                            report.setZ3OS(report.getZ3OS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("cash")) {
                            report.setZ3CS(report.getZ3CS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("credit card")) {
                            report.setZ3CCS(report.getZ3CCS() + method.getAmount());
                        }
                    }
                    report.setZ3TO(report.getZ3TO() + 1);
                    break;
                case 4:
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                        if (method.getMethod().toLowerCase().matches("online")) {
                            report.setZ4OS(report.getZ4OS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("cash")) {
                            report.setZ4CS(report.getZ4CS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("credit card")) {
                            report.setZ4CCS(report.getZ4CCS() + method.getAmount());
                        }
                    }
                    report.setZ4TO(report.getZ4TO() + 1);
                    break;
                case 5:

                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {

                        if (method.getMethod().toLowerCase().matches("online")) {
                            report.setZ5OS(report.getZ5OS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("cash")) {
                            report.setZ5CS(report.getZ5CS() + method.getAmount());
                        } else if (method.getMethod().toLowerCase().matches("credit card")) {
                            report.setZ5CCS(report.getZ5CCS() + method.getAmount());
                        }
                    }
                    report.setZ5TO(report.getZ5TO() + 1);
                    break;
            }
        }

        @Override
        protected void onPostExecute(List<GroupReport> reports) {
            if (view != null) {
                view.setProgress(false);
                // A null list means parsing threw an exception, while an empty list is still
                // reported as a success.
                if (reports == null) view.onGetOrdersListFailed("Can't get order list");
                else view.onGetOrdersListSuccessful(reports);
                cancel(true);
            }
        }
    }
}
