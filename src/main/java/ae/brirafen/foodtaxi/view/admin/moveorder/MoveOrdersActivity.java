/*
 * Admin screen that fetches the previous month's orders grouped into lists by a string key and
 * shows one row per group, with its restaurant and order count. initViews computes the date window
 * and dateKey, then requests the orders, and onGetAllOrdersSuccessful rebuilds the shared list.
 * Confirming the upload dialog starts a chain of presenter callbacks: moveOrder with the map and
 * month key, then deleteOrder with the displayed groups on success, then a fresh getOrders for the
 * same window. An empty result from that fetch sets the already_moved status text.
 */
package ae.brirafen.foodtaxi.view.admin.moveorder;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.ReserveOrderDetail;
import ae.brirafen.foodtaxi.presenter.moveorders.MoveOrderContract;
import ae.brirafen.foodtaxi.presenter.moveorders.MoveOrderPresenterImpl;
import ae.brirafen.foodtaxi.utils.DateUtility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MoveOrdersActivity extends AppCompatActivity implements View.OnClickListener, MoveOrderContract.ActivityView {

    /**
     * Orders from the last fetch, keyed as the presenter returned them; this map is what moveOrder
     * receives.
     */
    private Map<String, List<Order>> mMap = new HashMap<>();
    /**
     * Same list instance the adapter displays, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ReserveOrderDetail> mList = new ArrayList<>();
    private ReserveOrderListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView statusTv;
    private Dialog progressDialog;
    private MoveOrderContract.Presenter presenter;
    private Date fromDate;
    private Date toDate;
    private String dateKey = "";
    private String dateRange = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_orders);
        adapter = new ReserveOrderListAdapter(this, mList);
        presenter = new MoveOrderPresenterImpl(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);

        ImageButton imageButton = findViewById(R.id.upload_btn);
        imageButton.setOnClickListener(this);
        imageButton.setVisibility(View.VISIBLE);
        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText("Manage Orders");
        statusTv = findViewById(R.id.status_tv);
        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.progress_dialog);
        progressDialog = builder.create();

        // On any day of month M, the calendar moves back to the 1st of M-1. dateKey becomes that
        // month as MMyyyy, fromDate the 1st of M-1 at 05:00, and toDate the 1st of M at 03:00
        // local time.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat formatter = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        // Only month and year reach the key, so formatting it before the time fields are reset
        // does not change it.
        dateKey = formatter.format(calendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        fromDate = calendar.getTime();
        // Adding one month to the 1st of the previous month lands on the 1st of the current month.
        // The minute, second and millisecond fields stay at zero, and only the hour changes, to 3.
        calendar.add(Calendar.MONTH, 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        toDate = calendar.getTime();

        String from = DateUtility.formatDate(fromDate);
        String to = DateUtility.formatDate(toDate);
        dateRange = from + " - " + to;

        TextView dateTv = findViewById(R.id.date_tv);
        dateTv.setText(dateRange);
        // The first fetch starts as soon as the views and the date window are ready.
        presenter.getOrders(fromDate, toDate);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;

            case R.id.upload_btn:
                // With no groups loaded there is nothing to move, so the button does nothing.
                if (mList.size() > 0) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    View dialogView = LayoutInflater.from(this).inflate(R.layout.move_order_confirm_dialog, null);
                    TextView titleView = dialogView.findViewById(R.id.dialog_title);
                    TextView descView = dialogView.findViewById(R.id.desc_tv);
                    TextView yesTv = dialogView.findViewById(R.id.yes_btn);
                    TextView noTv = dialogView.findViewById(R.id.no_btn);
                    titleView.setText(getString(R.string.moving_order));
                    // The confirmation text ends with the month key the orders will be moved
                    // under.
                    descView.setText(getString(R.string.moving_order_desc) + "\n" +"\n" + dateKey);
                    builder.setView(dialogView);
                    final Dialog dialog = builder.create();
                    yesTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog cannot be cancelled, so only yes or no closes it. Yes
                            // hands the whole fetched map and the key to the presenter.
                            presenter.moveOrder(mMap, dateKey);
                            dialog.dismiss();
                        }
                    });

                    noTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();


                }

                break;
        }
    }


    @Override
    public void setProgress(boolean flag) {
        // The status text becomes please-wait for both true and false, and the fetch callbacks are
        // what replace it.
        statusTv.setText(getString(R.string.please_wait));
        refreshLayout.setRefreshing(flag);
    }

    @Override
    public void setMoveOrderProgress(boolean flag) {
        // A separate blocking dialog covers the move, apart from the swipe spinner used while
        // fetching.
        if (flag) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onGetAllOrdersSuccessful(Map<String, List<Order>> map) {
        if (map != null) {
            if (map.size() > 0) {
                statusTv.setText("");
            } else {
                statusTv.setText(getString(R.string.already_moved));
            }
            // Both collections are emptied first so groups from an earlier fetch, such as the one
            // before a move, do not remain.
            mMap.clear();
            mList.clear();
            mMap.putAll(map);

            // n stays 0, so each group's uid, name and picture come from its first order, and
            // every group must hold at least one order.
            int n = 0;
            // Rows follow HashMap key order, which is unspecified, so row numbering can differ
            // between fetches.
            for (String key : mMap.keySet()) {
                ReserveOrderDetail detail = new ReserveOrderDetail();
                detail.setUUID(mMap.get(key).get(n).getRestaurant_info().getUid());
                detail.setName(mMap.get(key).get(n).getRestaurant_info().getName());
                detail.setUrl(mMap.get(key).get(n).getRestaurant_info().getPicture_url());
                detail.setTotalOrders(mMap.get(key).size());
                detail.setList(mMap.get(key));

                mList.add(detail);

            }

            // The adapter is refreshed after rebuilding, including when the map was empty.
            adapter.notifyDataSetChanged();

        } else {
            statusTv.setText(getString(R.string.not_found));
        }

    }

    @Override
    public void onGetAllOrdersFailed(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        statusTv.setText(getString(R.string.not_found));
    }

    @Override
    public void onMoveOrderSuccessfully() {
        // Deletion runs only after a successful move and covers the groups currently held in
        // mList.
        presenter.deleteOrder(mList);
    }

    @Override
    public void onMoveOrderFailed(String msg) {
        Toast.makeText(this, "Orders moved failed", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDeleteOrderSuccessfully() {
        Toast.makeText(this, "Orders deleted successfully", Toast.LENGTH_LONG).show();
        // Fetching the same window again shows the result of the deletion.
        presenter.getOrders(fromDate, toDate);
    }

    @Override
    public void onDeleteOrderFailed(String msg) {
        Toast.makeText(this, "Delete order failed", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is notified after the activity is torn down.
        presenter.onExitActivity();
    }
}
