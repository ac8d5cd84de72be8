/*
 * Shows a restaurant's orders for the current or previous business day and filters them by status
 * or payment method. The presenter fetches orders for a date range and returns them through the
 * success or failure callbacks. Each result is copied into mSearchableList, which drives the
 * activity's notification badge, and is then filtered into mList, the list the adapter displays.
 * Date filter clicks start a new fetch, while status filter clicks only re-filter the orders
 * already fetched.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.presenter.restaurant.OrderListContract;
import ae.brirafen.foodtaxi.presenter.restaurant.OrderListPresenter;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

public class MyOrdersPage extends Fragment implements OrderListContract.OrderListView, OnClickListItemListener, OnClickFilterListener {
    private OrderListContract.Presenter presenter;
    /**
     * Visible orders; the adapter holds this same instance, so it is refilled in place rather than
     * replaced.
     */
    private List<Order> mList = new ArrayList<>();
    /**
     * Every order from the last fetch; filtering always starts from this list.
     */
    private List<Order> mSearchableList = new ArrayList<>();
    private RestaurantOrderListAdapter adapter;
    private SwipeRefreshLayout mSwipeRLayout;
    private TextView dateTv, statusTv;
    private String[] dateArray, statusArray;
    private SearchOrderList mSearchOrderList;
    private Date dateFrom, dateTo;
    private NotificationListener notificationListener;
    /**
     * Index into dateArray, which is also the position passed to getOrders.
     */
    private int dateSelected = 0;
    /**
     * Status filter value: -1 means all orders, and status + 1 indexes statusArray.
     */
    private int status = -1;
    private float mSale = 0;
    /**
     * Order count from the previous fetch, used to work out how many orders are new; -1 marks that
     * the next count adds nothing to the badge.
     */
    private int totalOrder = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement NotificationListener, or this cast throws.
        notificationListener = (NotificationListener) getActivity();
        LoginSession loginSession = new LoginSession(Objects.requireNonNull(getContext()));
        dateArray = getResources().getStringArray(R.array.date_filter);
        statusArray = getResources().getStringArray(R.array.status_filter);
        presenter = new OrderListPresenter(this, loginSession.getSessionData().getuId());
        mSearchOrderList = new SearchOrderList();
        adapter = new RestaurantOrderListAdapter(getContext(), mList);
        adapter.setItemListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_orders_page, null);
        mSwipeRLayout = view.findViewById(R.id.swipe_refresh);
        // The refresh layout only shows a progress spinner; the user cannot pull to refresh.
        mSwipeRLayout.setEnabled(false);
        statusTv = view.findViewById(R.id.status_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        dateTv = view.findViewById(R.id.date_tv);
        getOrders(0);
        dateTv.setText(String.format("%s %s", dateArray[0], statusArray[0]));
        return view;
    }

    // A business day runs from 05:00 until 03:00 of the next day; position 0 is the current one, 1 the previous one
    private void getOrders(int position) {
        // An hour of 3 or less still belongs to the previous business day. For example, at 02:30
        // on the 10th the range becomes the 9th 05:00 to the 10th 03:00.
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 5);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (position == 0) {
            dateFrom = calendar.getTime();

            calendar.add(Calendar.DATE, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 3);
            dateTo = calendar.getTime();
        } else if (position == 1) {
            // Shifts back one day. With the example above, the range is the 8th 05:00 to the 9th
            // 03:00.
            calendar.add(Calendar.DATE, -1);
            dateFrom = calendar.getTime();

            calendar.set(Calendar.HOUR_OF_DAY, 3);
            calendar.add(Calendar.DATE, 1);
            dateTo = calendar.getTime();
        }
        presenter.getMyOrders(dateFrom, dateTo);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setProgress(boolean show) {
        mSwipeRLayout.setRefreshing(show);
        if (show) statusTv.setText(getString(R.string.loading_wait));
    }

    @Override
    public void onGetAllOrdersSuccessful(List<Order> list) {
        if (list != null) {
            mSearchableList.clear();
            mSearchableList.addAll(list);
            int newOrders = mSearchableList.size();
            // Sets the badge to the growth in the order count. If the previous count was 5 and the
            // new count is 8, the badge shows 3. The first load starts from 0, so every order
            // counts as new.
            if (newOrders == totalOrder || totalOrder == -1) {
                notificationListener.onSetNotificationBadge(2, 0);
            } else notificationListener.onSetNotificationBadge(2, newOrders - totalOrder);

            totalOrder = newOrders;

            // Filter list with status
            filterOrderList();
            statusTv.setVisibility(View.VISIBLE);
            if (mSearchableList.size() == 0)
                statusTv.setText(getString(R.string.no_order_found));
            else statusTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGetAllOrdersFailed(String message) {
        // Only the status text changes; the lists and adapter keep their previous contents.
        statusTv.setText(String.format("Failed:- %s", message));
    }

    @Override
    public void onClickFilterButton(int type, int id) {
        // Type 1 is the date filter; any other type is the status filter, where id 0 maps to
        // status -1 (all).
        if (type == 1) {
            dateSelected = id;
            totalOrder = -1; // the other day's first count is no new orders
            getOrders(id);
            dateTv.setText(String.format("%s %s", dateArray[dateSelected], statusArray[status + 1]));
        } else {
            status = id - 1;
            dateTv.setText(String.format("%s %s", dateArray[dateSelected], statusArray[status + 1]));
            // filterOrderList then replaces the date text with the date label and the number of
            // shown orders.
            filterOrderList();
        }
    }

    public void filterOrderList() {
        mSale = 0;
        // Collections2.filter returns a lazy view, so Lists.newArrayList is where the predicate
        // actually runs over each order.
        mList.clear();
        mList.addAll(Lists.newArrayList(Collections2.filter(mSearchableList, mSearchOrderList)));
        adapter.notifyDataSetChanged();
        // The date text ends up showing the date label and the number of matching orders.
        dateTv.setText(String.format("%s %s", dateArray[dateSelected], String.valueOf(mList.size())));
    }

    @Override
    public void onClickItem(long date, String orderId, String restId, ImageView imageView) {
        Intent intent = new Intent(getContext(), RestaurantOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        // The clicked image is the shared element of the transition, matched by its transition
        // name.
        ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(Objects.requireNonNull(getActivity()), imageView, imageView.getTransitionName());
        startActivity(intent, compat.toBundle());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroyActivity();
    }

    /**
     * The predicate runs once per fetched order during filterOrderList. Because the bill cost is
     * added before matching, mSale ends up as the sum over all fetched orders.
     */
    private class SearchOrderList implements Predicate<Order> {
        @Override
        public boolean apply(@Nullable Order input) {
            // Status 4 shows cancelled orders, and statuses 5 and 6 match the first payment method
            // being exactly "online" or "cash", ignoring case. Other values match orders with that
            // order status that are not cancelled.
            mSale += input.getBill_cost();
            return (input.getOrder_status() == status && !input.isCancelled()) ||
                    status == -1 ||
                    (status == 4 && input.isCancelled()) ||
                    (status == 5 && input.getPayment_details().getPayment_methods().get(0).getMethod().toLowerCase().matches("online")) ||
                    (status == 6 && input.getPayment_details().getPayment_methods().get(0).getMethod().toLowerCase().matches("cash"));
        }
    }

}
