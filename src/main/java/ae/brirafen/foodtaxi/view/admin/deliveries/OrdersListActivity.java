/*
 * Shows one month of orders to an admin, filters them by restaurant, driver, status checkboxes and
 * a day range, and reports the count and summed value of the matches. onCreate derives the month
 * and a default day range from the "date" extra, then asks one presenter for the month's orders
 * and another for drivers. The order result fills a horizontal list sorted by bill number and a
 * full list, which each filter change copies into a background FilterOrder task. That task reads
 * the shared status preferences and date fields, and its onPostExecute replaces the shown list and
 * totals on the main thread. A successful delete reloads the month, which reruns the filter.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.allorders.DeleteOrderContract;
import ae.brirafen.foodtaxi.presenter.admin.allorders.DeleteOrderPresenter;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListPresenterImpl;
import ae.brirafen.foodtaxi.presenter.history.OrderHistoryContract;
import ae.brirafen.foodtaxi.presenter.history.OrdersHistoryPresenterImpl;
import ae.brirafen.foodtaxi.utils.DateUtility;
import ae.brirafen.foodtaxi.view.admin.AdminOrderListAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class OrdersListActivity extends AppCompatActivity implements View.OnClickListener, OrderHistoryContract.ActivityView,
        UserListActivityContract.ActivityView, DeleteOrderContract.DeleteOrderView {

    /**
     * Orders currently shown; only filterOrderList and FilterOrder.onPostExecute change it, and
     * the adapter holds this same list.
     */
    private List<Order> mOrdersList = new ArrayList<>();
    /**
     * Drivers offered in the driver dialog, with an "All" entry at index 0 once a load succeeds.
     */
    private List<UserModel> mDriversList = new ArrayList<>();
    /**
     * The month's full order set, from key "1" of the presenter result; each filter run starts
     * from a copy of it.
     */
    private List<Order> mSearchableList = new ArrayList<>();
    /**
     * Orders from key "0" of the presenter result, kept in descending bill-number order for the
     * horizontal list.
     */
    private List<Order> mHistoryList = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private TextView ordersTv, saleTv, mMonthTv, driverTv;
    /**
     * Restaurant uid to filter by; empty means every restaurant.
     */
    private String searchQuery = "";
    /**
     * Driver uid to filter by; null or empty means every driver, and choosing "All" sets it to
     * empty.
     */
    private String driverId;

    private int orders = 0;
    private float sale = 0;

    private Preferences preferences;
    private OrderHistoryContract.Presenter presenter;
    private UserListActivityContract.Presenter driverPresenter;

    private AdminOrderListAdapter mOrderAdapter;
    private RestaurantOrderHistoryListAdapter mOrderHistoryAdapter;

    private SortByOrders sortByOrders;
    private FilterByRestaurant filterByRestaurant;

    /**
     * Inclusive bounds for an order's creation time, truncated to the hour; onCreate and
     * showDatePicker set them.
     */
    private Date dateFrom, dateTo;
    /**
     * First day of the shown month at 05:00, used to load orders, bound the date picker and pick
     * the delete path.
     */
    private Date selectedMonth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders_list);

        //inject dependencies
        preferences = new Preferences(this, "order_history");
        driverPresenter = new UserListPresenterImpl(OrdersListActivity.this);

        //initialize dependencies
        sortByOrders = new SortByOrders();
        filterByRestaurant = new FilterByRestaurant();
        presenter = new OrdersHistoryPresenterImpl(this);
        mOrderAdapter = new AdminOrderListAdapter(this, mOrdersList);
        mOrderHistoryAdapter = new RestaurantOrderHistoryListAdapter(this, mHistoryList);

        Bundle bundle = getIntent().getExtras();

        // The extra holds epoch milliseconds; a missing value falls back to 0.
        Date date = new Date(bundle.getLong("date", 0));

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        // Normalizing to day 1 at 05:00 makes selectedMonth and the default dateFrom the start of
        // the month.
        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 5);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        selectedMonth = cal.getTime();

        dateFrom = selectedMonth;

        // dateTo becomes 03:00 on the day after the month's last day, so in a 30-day month the
        // range runs from day 1 at 05:00 to day 1 of the next month at 03:00.
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 3);
        dateTo = cal.getTime();

        initViews();

        // Both loads are asynchronous; filtering waits for the order result in
        // onGetOrdersSuccessfully, and the driver dialog stays empty until the driver list
        // arrives.
        presenter.getOrders(selectedMonth);
        driverPresenter.getUsersList("Driver", true, false);

    }


    private void initViews() {

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.filter_btn).setOnClickListener(this);
        findViewById(R.id.date_btn).setOnClickListener(this);
        ordersTv = findViewById(R.id.orders_tv);
        saleTv = findViewById(R.id.sale_tv);
        refreshLayout = findViewById(R.id.swipe_refresh);
        // Swipe-to-refresh is turned off; the layout serves only as a progress spinner through
        // setRefreshing.
        refreshLayout.setEnabled(false);

        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mOrderAdapter);

        RecyclerView historyListView = findViewById(R.id.history_list_view);
        // The history list scrolls horizontally.
        historyListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        historyListView.setAdapter(mOrderHistoryAdapter);

        TextView dateTv = findViewById(R.id.activity_title_tv);
        dateTv.setText(DateUtility.formatMonthYear(selectedMonth.getTime()));

        driverTv = findViewById(R.id.driver_tv);
        driverTv.setOnClickListener(this);
        driverTv.setText("All");

        mMonthTv = findViewById(R.id.month_tv);
        // The label shows only the day parts, so the default range reads from day 1 to day 1 of
        // the next month.
        mMonthTv.setText(DateUtility.getDayOnly(dateFrom) + " to " + DateUtility.getDayOnly(dateTo));
    }

    @Override
    public void onClick(View view) {

        // Created on every click but used only by the filter button.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (view.getId()) {

            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.driver_tv:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(getString(R.string.select_driver));

                ListAdapter adapter = new DriverFilterListAdapter(this, mDriversList);

                // which indexes mDriversList directly, because the adapter is built over that same
                // list.
                builder2.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        driverTv.setText(mDriversList.get(which).getFullName());
                        // The "All" entry has an empty uid, which turns the driver condition off
                        // in FilterOrder.
                        driverId = mDriversList.get(which).getuId();
                        filterOrderList();
                    }
                });
                builder2.show();
                break;

            case R.id.filter_btn:

                String[] array = getResources().getStringArray(R.array.multiple_choice_filter);

                // Five checkbox states, read from the "order_history" preferences, so a choice
                // outlives the dialog and the screen.
                boolean[] selectedItems = new boolean[]{
                        preferences.getSelectedItem(0),
                        preferences.getSelectedItem(1),
                        preferences.getSelectedItem(2),
                        preferences.getSelectedItem(3),
                        preferences.getSelectedItem(4)
                };

                builder.setMultiChoiceItems(array, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each toggle is saved at once, so a choice is kept even if the dialog
                        // closes without OK, though the list is only refiltered on OK.
                        preferences.setSelectedItem(which, isChecked);
                    }
                });

                builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        filterOrderList();
                    }
                });

                builder.show();
                break;

            case R.id.date_btn:
                showDatePicker(1);
                break;
        }
    }

    @Override
    public void onGetUsersListSuccess(List<UserModel> list) {

        // A null list keeps the previous drivers.
        if (list != null) {
            mDriversList.clear();
            mDriversList.addAll(list);
            UserModel model = new UserModel();
            model.setuId("");
            model.setFullName("All");
            // The sentinel goes in front so it is always the first choice.
            mDriversList.add(0, model);
        }
    }

    @Override
    public void onGetUsersListFailed(String message) {

    }

    @Override
    public void setUserProgress(boolean status) {

    }

    @Override
    public void setProgress(boolean value) {
        refreshLayout.setRefreshing(value);
    }

    @Override
    public void onGetOrdersSuccessfully(Map<String, List<Order>> orderList) {

        if (orderList != null) {

            mHistoryList.clear();
            // Key "0" feeds the horizontal history list and key "1" the filterable list.
            mHistoryList.addAll(orderList.get("0"));

            mSearchableList.clear();
            mSearchableList.addAll(orderList.get("1"));

            // Sorting before notifying lets the adapter draw the new order at once.
            Collections.sort(mHistoryList, sortByOrders);
            mOrderHistoryAdapter.notifyDataSetChanged();
            // Reapplies the current restaurant filter to the newly loaded orders.
            onSelectRestaurant(searchQuery);
        }
    }

    /**
     * Resets the totals and empties the visible list before the background run, so stale rows do
     * not show while it works.
     */
    private void filterOrderList() {

        orders = 0;
        sale = 0;
        mOrdersList.clear();
        mOrderAdapter.notifyDataSetChanged();

        refreshLayout.setRefreshing(true);

        // The task gets a copy, so later changes to mSearchableList do not reach the list it is
        // iterating; each call starts a separate task.
        new FilterOrder(searchQuery, driverId).execute(new ArrayList<>(mSearchableList));
    }

    @Override
    public void onGetOrdersFailed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onExitActivity();
    }

    /**
     * Stores the restaurant uid for later filter runs and refilters now; an empty uid shows every
     * restaurant.
     */
    public void onSelectRestaurant(String uid) {
        searchQuery = uid;
        filterOrderList();
    }

    /**
     * Orders by bill number, highest first: for bills 5 and 9, compare(5, 9) returns 1, so 9 sorts
     * before 5.
     */
    private class SortByOrders implements java.util.Comparator<Order> {

        @Override
        public int compare(Order o1, Order o2) {
            if (o2.getBill_no() == o1.getBill_no())
                return 0;
            if (o2.getBill_no() >= o1.getBill_no())
                return 1;
            else {
                return -1;
            }
        }
    }

    private class FilterByRestaurant implements Predicate<Order> {
        @Override
        public boolean apply(@Nullable Order input) {

            // Accepts when no restaurant is set, otherwise treats searchQuery as a regular
            // expression matched against the order's restaurant uid.
            return TextUtils.isEmpty(searchQuery) || input.getRestaurant_info().getUid().matches(searchQuery);
        }
    }

    /**
     * Filters a snapshot of orders off the main thread and keeps the matches, their count and
     * their summed value in its own fields.
     */
    private class FilterOrder extends AsyncTask<List<Order>, Void, Void> {

        String query, driverId;
        // this run's own result and totals, handed to the screen in onPostExecute
        List<Order> result = new ArrayList<>();
        int count = 0;
        float total = 0;

        FilterOrder(String query, String driverId) {
            this.query = query;
            this.driverId = driverId;
        }

        @Override
        protected Void doInBackground(List<Order>... lists) {

            final Calendar calendar = Calendar.getInstance();

            // The predicate runs while Lists.newArrayList copies the filtered view, and count and
            // total are accumulated as a side effect of that pass.
            result.addAll(Lists.newArrayList(Collections2.filter(lists[0], new Predicate<Order>() {
                @Override
                public boolean apply(@Nullable Order input) {

                    boolean filterOne = false;

                    // With no checkbox selected, the status filter lets every order through.
                    if (!preferences.getSelectedItem(0) && !preferences.getSelectedItem(1)
                            && !preferences.getSelectedItem(2) && !preferences.getSelectedItem(3) &&
                            !preferences.getSelectedItem(4))
                        filterOne = true;
                    else {
                        // Selected checkboxes are combined with OR; boxes 0 to 2 require the
                        // matching status on an order that is not cancelled, box 3 takes status 3
                        // whether cancelled or not, and box 4 takes any cancelled order.
                        if (preferences.getSelectedItem(0) && input.getOrder_status() == 0
                                && !input.isCancelled())
                            filterOne = true;

                        if (preferences.getSelectedItem(1) && input.getOrder_status() == 1
                                && !input.isCancelled())
                            filterOne = true;

                        if (preferences.getSelectedItem(2) && input.getOrder_status() == 2
                                && !input.isCancelled())
                            filterOne = true;

                        if (preferences.getSelectedItem(3) && input.getOrder_status() == 3)
                            filterOne = true;

                        if (preferences.getSelectedItem(4) && input.isCancelled())
                            filterOne = true;
                    }
                    // Truncate the creation time to the hour before comparing it with the date range
                    calendar.setTimeInMillis(input.getOrder_creation_date());
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // The order's uid is used as the pattern tested against the query and driver
                    // id; the time range is inclusive at both ends.
                    boolean filterTwo = (TextUtils.isEmpty(query) || query.matches(input.getRestaurant_info().getUid()))
                            && (TextUtils.isEmpty(driverId) || driverId.matches(input.getDriver_info().getUid()))
                            && (dateFrom.equals(calendar.getTime()) || dateFrom.before(calendar.getTime()))
                            && (dateTo.equals(calendar.getTime()) || dateTo.after(calendar.getTime()));

                    boolean filter = filterOne && filterTwo;

                    if (filter) {
                        count = count + 1;
                        // Orders with a positive bill number count their bill cost; the rest add
                        // up their payment method amounts.
                        if (input.getBill_no() > 0)
                            total += input.getBill_cost();
                        else for (PaymentMethod method : input.getPayment_details().getPayment_methods())
                            total += method.getAmount();
                    }

                    return filter;

                }
            })));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mOrdersList.clear();
            mOrdersList.addAll(result);
            orders = count;
            sale = total;
            mOrderAdapter.notifyDataSetChanged();
            ordersTv.setText("" + orders);
            saleTv.setText("" + sale);
            cancel(true);

            // Hides the spinner that filterOrderList showed.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Asks for confirmation; only Yes sends the delete, and No just closes the dialog.
     */
    public void onDeleteOrder(final String rest_id, final String order_id, final String order_key) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Order");
        builder.setMessage("Do you want to delete this order?");

        builder.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                DeleteOrderPresenter presenter = new DeleteOrderPresenter(OrdersListActivity.this);

                Calendar calendarDate = Calendar.getInstance();
                calendarDate.setTimeInMillis(selectedMonth.getTime());

                Calendar current = Calendar.getInstance();

                // year * 12 + month gives consecutive numbers across a year boundary, so December
                // (11) of one year sits right before January (0) of the next.
                if (calendarDate.get(Calendar.YEAR) * 12 + calendarDate.get(Calendar.MONTH) >= current.get(Calendar.YEAR) * 12 + current.get(Calendar.MONTH))
                    presenter.deleteOrder(rest_id, order_id, null);
                else
                    presenter.deleteOrder(rest_id, order_key, selectedMonth);
            }
        });

        builder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    @Override
    public void setDeleteOrderProgress(boolean active) {
        // Shows the toast on every call, whatever active is.
        Toast.makeText(this, "Deleting order...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteOrderSuccessful() {
        Toast.makeText(this, "Order deleted successfully", Toast.LENGTH_SHORT).show();
        // Reloading the month runs onGetOrdersSuccessfully again, which refilters with the current
        // settings.
        presenter.getOrders(selectedMonth);
    }

    @Override
    public void onDeleteOrderFailed(String message) {
        Toast.makeText(this, "Deleting order...Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * count 1 asks for the start day and count 2 for the end day; confirming the first opens the
     * second.
     */
    private void showDatePicker(final int count) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        // Not cancelable, so only the OK and Cancel buttons close the dialog.
        builder.setCancelable(false);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.date_picker_dialog, null);
        final DatePicker datePicker = dialogView.findViewById(R.id.date_picker);
        TextView titleTv = dialogView.findViewById(R.id.title_tv);
        TextView okBtn = dialogView.findViewById(R.id.ok_btn);
        TextView cancelBtn = dialogView.findViewById(R.id.cancel_btn);

        if (count == 1)
            titleTv.setText(getString(R.string.date_from_title));
        else titleTv.setText(getString(R.string.date_to_title));

        builder.setView(dialogView);
        final Dialog dialog = builder.create();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedMonth.getTime());
        calendar.set(Calendar.DATE, 1);

        // Picking is limited to days of the selected month.
        datePicker.setMinDate(calendar.getTimeInMillis());
        int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDay);

        datePicker.setMaxDate(calendar.getTimeInMillis());

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Calendar calendar = DateUtility.getCustomDate(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                // A chosen start day begins at 05:00, the same start time onCreate uses.
                calendar.set(Calendar.HOUR_OF_DAY, 5);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                if (count == 1) {
                    dateFrom = calendar.getTime();
                    dialog.dismiss();
                    // dateFrom is already stored here, so cancelling the second picker keeps it
                    // without refreshing the label or the list.
                    showDatePicker(2);
                } else {
                    // The end bound becomes 03:00 on the next day, so picking day 10 covers orders
                    // up to 03:00 on day 11, as the default range does for the last day.
                    calendar.set(Calendar.HOUR_OF_DAY, 3);
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    dateTo = calendar.getTime();
                    mMonthTv.setText(DateUtility.getDayOnly(dateFrom) + " to " + DateUtility.getDayOnly(dateTo));
                    filterOrderList();
                    dialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
