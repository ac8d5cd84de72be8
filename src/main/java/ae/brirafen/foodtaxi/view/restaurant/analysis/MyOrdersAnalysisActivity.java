/*
 * Shows a restaurant's orders for a chosen business-day range, with order counts and sale totals
 * for delivery zones 1 to 5. Choosing a range computes a 05:00-to-03:00 window and asks the
 * presenter for orders, and its success callback stores the raw list. updateList then filters that
 * list by the chosen status, sorts it newest first and refills the list the adapter draws from.
 * The zone totals are fields written by the filter predicate while it runs, so they are only valid
 * right after updateList resets and rebuilds them. Tapping a row comes back here and opens the
 * print screen for that order.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer_Info;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.restaurant.MyOrderListContract;
import ae.brirafen.foodtaxi.presenter.restaurant.MyOrderListPresenter;
import ae.brirafen.foodtaxi.utils.DateUtility;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantPrintOrderActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import javax.annotation.Nullable;

public class MyOrdersAnalysisActivity extends AppCompatActivity implements View.OnClickListener, MyOrderListContract.OrderListView {

    private TextView dateTv, statusTv;
    private RecyclerView recyclerView;
    private LinearLayoutManager manager;
    private SwipeRefreshLayout swipeRefreshLayout;

    private MyOrdersAnalysisListAdapter adapter;
    private MyOrderListPresenter presenter;
    /**
     * Filtered, sorted rows on screen; the adapter holds this same list instance, so it is cleared
     * and refilled in place, never replaced.
     */
    private List<Order> mList = new ArrayList<>();
    /**
     * Unfiltered result of the latest successful fetch, kept so a status change re-filters without
     * another request.
     */
    private List<Order> mReserveList = new ArrayList<>();
    private SortList mSortList;
    private FilterList mFilterList;
    private String user_id;
    private Date dateFrom, dateTo;

    /**
     * Status filter used by FilterList: 0 keeps every order, 1 only order status 3, 2 any other
     * status, 3 cancelled orders whose status is not 3; starts at 1.
     */
    private int status = 1;
    /**
     * Per-zone counts and sale sums, zeroed and refilled during each updateList; an order whose
     * zone number is outside 1 to 5 is listed but counted in none of them.
     */
    private int zone1_orders = 0;
    private int zone2_orders = 0;
    private int zone3_orders = 0;
    private int zone4_orders = 0;
    private int zone5_orders = 0;
    private float zone1_sale = 0;
    private float zone2_sale = 0;
    private float zone3_sale = 0;
    private float zone4_sale = 0;
    private float zone5_sale = 0;
    private TextView zone1OrderTv, zone1SaleTv, zone2OrderTv, zone2SaleTv, zone3OrderTv,
            zone3SaleTv, zone4OrderTv, zone4SaleTv, zone5OrderTv, zone5SaleTv, totalOrdersTv, totalSaleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders_analysis);
        adapter = new MyOrdersAnalysisListAdapter(MyOrdersAnalysisActivity.this, mList);
        mSortList = new SortList();
        mFilterList = new FilterList();
        // The launching intent must carry extras; the id falls back to an empty string when
        // "rest_id" is absent.
        user_id = getIntent().getExtras().getString("rest_id", "");
        presenter = new MyOrderListPresenter(this);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.status_filter_btn).setOnClickListener(this);
        findViewById(R.id.date_range_btn).setOnClickListener(this);

        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.deliveries));
        dateTv = findViewById(R.id.date_tv);
        zone1OrderTv = findViewById(R.id.zone_1_order_tv);
        zone2OrderTv = findViewById(R.id.zone_2_order_tv);
        zone3OrderTv = findViewById(R.id.zone_3_order_tv);
        zone4OrderTv = findViewById(R.id.zone_4_order_tv);
        zone5OrderTv = findViewById(R.id.zone_5_order_tv);
        zone1SaleTv = findViewById(R.id.zone_1_sale_tv);
        zone2SaleTv = findViewById(R.id.zone_2_sale_tv);
        zone3SaleTv = findViewById(R.id.zone_3_sale_tv);
        zone4SaleTv = findViewById(R.id.zone_4_sale_tv);
        zone5SaleTv = findViewById(R.id.zone_5_sale_tv);
        totalOrdersTv = findViewById(R.id.total_orders_tv);
        totalSaleTv = findViewById(R.id.total_sale_tv);

        recyclerView = findViewById(R.id.recycler_list_view);
        manager = new LinearLayoutManager(MyOrdersAnalysisActivity.this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // The pull gesture is off, but the layout still serves as the loading spinner through
        // setProgress and updateList.
        swipeRefreshLayout.setEnabled(false);

        // First load uses range 0, the current business day.
        getOrders(0);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.status_filter_btn:
                showFilterDialog(2);
                break;

            case R.id.date_range_btn:
                showFilterDialog(1);
                break;
        }

    }

    /**
     * Tag 1 shows the range choices and refetches; any other tag shows the status choices and only
     * re-filters the cached orders. The tapped index is used directly as the range position or
     * status value, so the array order must match getOrders and FilterList.
     */
    private void showFilterDialog(final int tag) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        String arr[];
        if (tag == 1) {
            arr = getResources().getStringArray(R.array.report_filter);
        } else {
            arr = getResources().getStringArray(R.array.report_status_filter);
        }
        alertDialog.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (tag == 1) {
                    getOrders(which);
                } else {
                    status = which;
                    updateList();
                }

            }
        });

        alertDialog.show();

    }


    /**
     * Builds a window from 05:00 to 03:00, shows it and requests this restaurant's orders in it.
     * Position 0 is the current business day, 1 the previous one, 2 starts on Sunday of this week,
     * 3 on the 1st of this month, both ending at 03:00 after the current business day, and 4
     * covers the previous month.
     */
    private void getOrders(int position) {
        Calendar calendar = Calendar.getInstance();

        // Example: at 02:30 the date steps back a day, so range 0 runs from yesterday 05:00 to
        // today 03:00; the shift applies through 03:59, and from 04:00 on it does not.
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            // Early morning hours still belong to the previous business day
            calendar.add(Calendar.DATE, -1);
        }
        // Normalizes to exactly 05:00:00.000 so every start lands on the opening time.
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (position == 0) {
            dateFrom = calendar.getTime();
            // End is the next day at 03:00, a 22-hour window.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            dateTo = calendar.getTime();

        } else if (position == 1) {
            // Start moves back one day at 05:00; the end then returns to the current business day
            // at 03:00, the day after the start.
            calendar.add(Calendar.DATE, -1);
            dateFrom = calendar.getTime();
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.add(Calendar.DATE, 1);
            dateTo = calendar.getTime();

        } else if (position == 2) {
            // End is set first; stepping back one day restores the business day before jumping to
            // Sunday of that week, and which Sunday that is follows the default locale's first day
            // of the week.
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.add(Calendar.DATE, 1);
            dateTo = calendar.getTime();

            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            calendar.set(Calendar.HOUR_OF_DAY, 5);
            dateFrom = calendar.getTime();

        } else if (position == 3) {
            // Stepping back one day after computing the end keeps the start in the business day's
            // month, even when the end fell into the next month.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            dateTo = calendar.getTime();

            calendar.add(Calendar.DAY_OF_MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 5);
            dateFrom = calendar.getTime();

        } else if (position == 4) {
            // The hour is still 05:00 from normalization, so the start is the 1st of the previous
            // month at 05:00 and the end is the 1st of the current month at 03:00.
            calendar.add(Calendar.MONTH, -1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            dateFrom = calendar.getTime();

            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            dateTo = calendar.getTime();
        }

        String from = DateUtility.formatDate(dateFrom);
        String to = DateUtility.formatDate(dateTo);
        dateTv.setText(from + " - " + to);

        // Results arrive through setProgress and onGetAllOrdersSuccessful or onGetAllOrdersFailed.
        presenter.getMyOrders(dateFrom, dateTo, user_id);

    }

    @Override
    public void setProgress(boolean progress) {
        swipeRefreshLayout.setRefreshing(progress);
    }

    @Override
    public void onGetAllOrdersSuccessful(List<Order> list) {
        // A null list leaves the previous rows and totals on screen.
        if (list != null) {
            mReserveList.clear();
            mReserveList.addAll(list);
            updateList();
        }
    }

    @Override
    public void onGetAllOrdersFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    private void updateList() {
        // Counters must be zeroed first because FilterList only ever adds to them.
        zone1_orders = 0;
        zone2_orders = 0;
        zone3_orders = 0;
        zone4_orders = 0;
        zone5_orders = 0;
        zone1_sale = 0;
        zone2_sale = 0;
        zone3_sale = 0;
        zone4_sale = 0;
        zone5_sale = 0;
        mList.clear();
        // Filtering also accumulates the per-zone totals
        mList.addAll(Lists.newArrayList(Collections2.filter(mReserveList, mFilterList)));
        Collections.sort(mList, mSortList);
        adapter.notifyDataSetChanged();

        zone1OrderTv.setText("" + zone1_orders);
        zone2OrderTv.setText("" + zone2_orders);
        zone3OrderTv.setText("" + zone3_orders);
        zone4OrderTv.setText("" + zone4_orders);
        zone5OrderTv.setText("" + zone5_orders);
        // Sums use float's default text form, so whole amounts show as e.g. 12.0 and float
        // addition can leave rounding digits.
        zone1SaleTv.setText("" + zone1_sale);
        zone2SaleTv.setText("" + zone2_sale);
        zone3SaleTv.setText("" + zone3_sale);
        zone4SaleTv.setText("" + zone4_sale);
        zone5SaleTv.setText("" + zone5_sale);
        totalOrdersTv.setText("" + (zone1_orders + zone2_orders + zone3_orders + zone4_orders + zone5_orders));
        totalSaleTv.setText("" + (zone1_sale + zone2_sale + zone3_sale + zone4_sale + zone5_sale));

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Descending creation time, newest first: the arguments are swapped in Long.compare to reverse
     * the natural order.
     */
    private class SortList implements Comparator<Order> {
        @Override
        public int compare(Order obj1, Order obj2) {

            return Long.compare(obj2.getOrder_creation_date(), obj1.getOrder_creation_date());
        }
    }

    /**
     * Decides which cached orders are listed and, for each one kept, adds it to its zone's count
     * and sale sum as a side effect, so it must only run through updateList after the counters are
     * reset.
     */
    private class FilterList implements Predicate<Order> {
        @Override
        public boolean apply(@Nullable Order order) {
            boolean matchesStatus = false;
            // With status 1 a cancelled order whose status is 3 is still kept; with status 3 it is
            // not.
            if ((status == 1 && order.getOrder_status() == 3) ||
                    status == 0 ||
                    (status == 2 && order.getOrder_status() != 3) ||
                    (status == 3 && (order.getOrder_status() != 3 && order.isCancelled()))) {

                matchesStatus = true;
            }
            if (matchesStatus) {
                // Customer info and its zone are used without checks, so each kept order needs
                // both.
                Customer_Info customerInfo = order.getCustomer_info();
                Zone zone = customerInfo.getZone();
                // Sale value is the bill cost plus, when bill_no is 0, every payment method
                // amount; e.g. cost 0 with methods of 20 and 15 gives 35.
                float cost = order.getBill_cost();
                if (order.getBill_no() == 0) // payment_details form
                    for (PaymentMethod method : order.getPayment_details().getPayment_methods()) cost += method.getAmount();

                if (zone.getZone_no() == 1) {
                    zone1_orders++;
                    zone1_sale = zone1_sale + cost;
                }
                if (zone.getZone_no() == 2) {
                    zone2_orders++;
                    zone2_sale = zone2_sale + cost;
                }
                if (zone.getZone_no() == 3) {
                    zone3_orders++;
                    zone3_sale = zone3_sale + cost;
                }
                if (zone.getZone_no() == 4) {
                    zone4_orders++;
                    zone4_sale = zone4_sale + cost;
                }
                if (zone.getZone_no() == 5) {
                    zone5_orders++;
                    zone5_sale = zone5_sale + cost;
                }
            }
            return matchesStatus;
        }
    }

    /**
     * Called from a row tap; the order key is sent under both "order_id" and "order_key", along
     * with the creation time.
     */
    public void onClickItem(long creation_date, String order_key) {
        Intent intent = new Intent(MyOrdersAnalysisActivity.this, RestaurantPrintOrderActivity.class);
        intent.putExtra("order_id", order_key);
        intent.putExtra("order_key", order_key);
        intent.putExtra("order_date", creation_date);
        startActivity(intent);
    }

}
