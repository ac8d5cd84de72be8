/*
 * Lists the restaurant's scheduled orders in a RecyclerView and reports their count to the host
 * activity as a badge. The presenter is built with the logged-in uid, loading starts in
 * onViewCreated, and results come back through setProgress and the success or failure callbacks.
 * The list instance is shared with the adapter, so it is refilled in place and the adapter is
 * notified rather than handed a new list.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.presenter.restaurant.ScheduledOrderContract;
import ae.brirafen.foodtaxi.presenter.restaurant.ScheduledOrderPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ScheduledOrdersPage extends Fragment implements ScheduledOrderContract.OrderListView {
    private ScheduledOrderContract.Presenter presenter;
    /**
     * Never replaced, only cleared and refilled, because the adapter keeps this same reference.
     */
    private List<Order> mList = new ArrayList<>();
    private RestaurantOrderListAdapter adapter;
    private NotificationListener notificationListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView statusTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement NotificationListener; any other host makes this cast
        // throw.
        notificationListener = (NotificationListener) getActivity();
        LoginSession session = new LoginSession(Objects.requireNonNull(getContext()));
        presenter = new ScheduledOrderPresenterImpl(this, session.getSessionData().getuId());
        adapter = new RestaurantOrderListAdapter(getContext(), mList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.scheduled_orders_page, null);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is turned off; the layout is only used to show the spinner driven by
        // setProgress.
        swipeRefreshLayout.setEnabled(false);
        statusTv = view.findViewById(R.id.status_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.getMyOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroyActivity();
    }

    @Override
    public void setProgress(boolean flag) {
        swipeRefreshLayout.setRefreshing(flag);
        if (flag) {
            // Hiding the spinner leaves the text as it is; the success callback then sets it or
            // hides it.
            statusTv.setText(getString(R.string.loading_wait));
        }
    }

    @Override
    public void onGetAllOrdersSuccessful(List<Order> orders) {
        // A null list leaves the current rows, badge and status text as they were.
        if (orders != null) {
            mList.clear();
            mList.addAll(orders);
            adapter.notifyDataSetChanged();
            // Badge slot 0 gets the order count, including 0 when the list is empty.
            notificationListener.onSetNotificationBadge(0, mList.size());
            if (mList.size() == 0) {
                statusTv.setVisibility(View.VISIBLE);
                statusTv.setText(getString(R.string.no_order_found));
            } else {
                statusTv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onGetAllOrdersFailed(String msg) {
        statusTv.setText(String.format("Failed:- %s", msg));
    }
}
