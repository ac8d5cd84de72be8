package ae.brirafen.foodtaxi.presenter.admin;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Report;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.os.AsyncTask;
import android.text.TextUtils;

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

/**
 * Listens on AllOrders and turns each snapshot, on a background task, into one Report per
 * restaurant or driver.
 */
public class ReportPresenterImpl implements ReportContract.Presenter, ValueEventListener {

    private ReportContract.ReportActivityView mView;
    private DatabaseReference databaseReference;
    private int group_by = 0;
    private int payment_method = 0;
    private String filter_by = "";
    private String rest_id = "";
    private Date from_date;
    private Date to_date;
    /**
     * The last snapshot is cached so applyFilter can re-aggregate without fetching again.
     */
    private DataSnapshot mDataSnapshot;

    public ReportPresenterImpl(ReportContract.ReportActivityView view) {
        this.mView = view;
        this.databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders");
    }

    /**
     * Here the reference points at one restaurant's node. Its children are orders rather than
     * restaurants, and the parser picks its walk from whether rest_id is empty.
     */
    public ReportPresenterImpl(ReportContract.ReportActivityView view, String rest_id) {
        this.mView = view;
        this.rest_id = rest_id;
        this.databaseReference = FirebaseDatabase.getInstance().getReference().child("AllOrders").child(rest_id);
    }

    @Override
    public void applyFilter(int group_by, String filter_by_id, int paymentMethod) {
        this.group_by = group_by;
        this.filter_by = filter_by_id;
        this.payment_method = paymentMethod;

        // Before the first data arrives, the filter is only stored and takes effect on the next
        // onDataChange.
        if (mDataSnapshot != null) {
            new DataParserTask().execute(mDataSnapshot);
        }
    }

    @Override
    public void getOrders(Date from, Date to) {
        this.from_date = from;
        this.to_date = to;
        // Removing before adding keeps at most one registration of this listener when getOrders is
        // called repeatedly.
        this.databaseReference.removeEventListener(this);
        this.databaseReference.addValueEventListener(this);
        if (mView != null) {
            mView.setProgress(true);
        }
    }

    @Override
    public void onExitActivity() {
        // With the view cleared, late callbacks and running tasks skip all UI calls.
        this.mView = null;
        this.databaseReference.removeEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null) {
            this.mDataSnapshot = dataSnapshot;
            // The task reads group_by, filter_by, payment_method and the dates when it runs, not
            // when it is started.
            new DataParserTask().execute(mDataSnapshot);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (mView != null) {
            mView.onGetAllOrdersFailed(databaseError.getMessage());
        }
    }

    private class DataParserTask extends AsyncTask<DataSnapshot, Void, List<Report>> {

        @Override
        protected List<Report> doInBackground(DataSnapshot... dataSnapshots) {

            try {

                Map<String, Report> keyValuePair = new HashMap<>();
                List<Report> list = new ArrayList<>();

                // An empty rest_id means the snapshot is all of AllOrders: restaurants first, then
                // their orders.
                if (TextUtils.isEmpty(rest_id)) {
                    for (DataSnapshot dss : dataSnapshots[0].getChildren()) {
                        addRestaurantOrders(dss, keyValuePair, list);
                    }
                } else {
                    addRestaurantOrders(dataSnapshots[0], keyValuePair, list);
                }

                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        private void addRestaurantOrders(DataSnapshot dss, Map<String, Report> keyValuePair, List<Report> list) {
            for (DataSnapshot ds : dss.getChildren()) {
                Order order = ds.getValue(Order.class);
                if (order.getBill_no() == 0) { // payment_details form: its amounts as bill_cost; left with none but online ones, it counts as online
                    // With an empty method list the method stays "", which never matches "online"
                    // later.
                    order.setPayment_method(order.getPayment_details().getPayment_methods().isEmpty() ? "" : "online");
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) {
                        // Under filter 20, online entries add nothing and don't overwrite the
                        // method. Otherwise every entry is added and the last one wins. Example:
                        // cash 30 then online 20 gives +30 and "cash" under 20, and +50 and
                        // "online" otherwise.
                        if (!(payment_method == 20 && method.getMethod().toLowerCase().matches("online"))) {
                            order.setPayment_method(method.getMethod());
                            order.setBill_cost(order.getBill_cost() + method.getAmount());
                        }
                    }
                }

                // Only orders with status above 2 that are not cancelled count. Under filter 20,
                // an order whose method is online is dropped entirely.
                if (order.getOrder_status() > 2 && !order.isCancelled() &&
                        !(payment_method == 20 && order.getPayment_method().toLowerCase().matches("online"))) {

                    // Both range ends are inclusive. getOrders sets the dates before the listener
                    // is added.
                    Date order_date = DateUtility.getDateForComparison(order.getOrder_creation_date());
                    if (((from_date.equals(order_date) || from_date.before(order_date)) && (to_date.equals(order_date) || to_date.after(order_date)))) {
                        // order date lies within the selected range

                        String uid_grouped_by = "";
                        String name_grouped_by = "";
                        // Any group_by other than 23 or 24 leaves the key "", so every order falls
                        // into one report with an empty uid and name.
                        if (group_by == 23) {
                            uid_grouped_by = order.getRestaurant_info().getUid();
                            name_grouped_by = order.getRestaurant_info().getName();
                        } else if (group_by == 24) {
                            uid_grouped_by = order.getDriver_info().getUid();
                            name_grouped_by = order.getDriver_info().getName();
                        }

                        // filter_by is matched as a whole-string pattern against the group uid,
                        // and "none" keeps every group.
                        if (filter_by.matches("none") || filter_by.matches(uid_grouped_by)) {
                            // add to map if selected entity matches
                            if (keyValuePair.containsKey(uid_grouped_by)) {
                                Report old = keyValuePair.get(uid_grouped_by);
                                add(old, order);
                            } else {
                                // The list keeps groups in first-seen order, and the map finds
                                // them again. Both hold the same Report object.
                                Report report = new Report();
                                report.setName(name_grouped_by);
                                report.setUid(uid_grouped_by);
                                add(report, order);

                                list.add(report);
                                keyValuePair.put(uid_grouped_by, report);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Every order adds to the totals, but only zones 1 to 5 add to a zone field. Example:
         * orders in zones 1 and 7 give totalOrders 2 and zoneOneOrders 1.
         */
        private void add(Report old, Order order) {

            old.setTotalOrders(old.getTotalOrders() + 1);
            old.setTotalSale(old.getTotalSale() + order.getBill_cost());

            if (order.getCustomer_info().getZone().getZone_no() == 1) {
                old.setZoneOneOrders(old.getZoneOneOrders() + 1);
                old.setZoneOneSale(old.getZoneOneSale() + order.getBill_cost());
            } else if (order.getCustomer_info().getZone().getZone_no() == 2) {
                old.setZoneTwoOrders(old.getZoneTwoOrders() + 1);
                old.setZoneTwoSale(old.getZoneTwoSale() + order.getBill_cost());
            } else if (order.getCustomer_info().getZone().getZone_no() == 3) {
                old.setZoneThreeOrders(old.getZoneThreeOrders() + 1);
                old.setZoneThreeSale(old.getZoneThreeSale() + order.getBill_cost());
            } else if (order.getCustomer_info().getZone().getZone_no() == 4) {
                old.setZoneFourOrders(old.getZoneFourOrders() + 1);
                old.setZoneFourSale(old.getZoneFourSale() + order.getBill_cost());
            } else if (order.getCustomer_info().getZone().getZone_no() == 5) {
                old.setZoneFiveOrders(old.getZoneFiveOrders() + 1);
                old.setZoneFiveSale(old.getZoneFiveSale() + order.getBill_cost());
            }
        }

        @Override
        protected void onPostExecute(List<Report> list) {
            if (mView != null) {
                mView.setProgress(false);
                if (list != null) {
                    mView.onGetReportList(list);
                } else {
                    mView.onGetAllOrdersFailed("Can't get order list");
                }
                // The listener is dropped after the first result, so a report doesn't refresh on
                // later data changes until getOrders is called again.
                databaseReference.removeEventListener(ReportPresenterImpl.this);
            }
        }
    }
}
