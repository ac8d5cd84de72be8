/*
 * Fragment that lists the signed-in user's orders from TodayOrdersPresenterImpl in a RecyclerView.
 * onCreate builds the presenter from the session user's id and builds the adapter over mList.
 * onViewCreated wires the list and turns on the presenter's event listener, which onDestroy turns
 * off. Results arrive through the contract callbacks, which refill mList, update the status text
 * and drive the refresh spinner.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.migrations.MigrationsActivityContract;
import ae.brirafen.foodtaxi.presenter.realtimeupdates.TodayOrdersContract;
import ae.brirafen.foodtaxi.presenter.realtimeupdates.TodayOrdersPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DeliveredOrdersPage extends Fragment implements TodayOrdersContract.ActivityView, MigrationsActivityContract.ActivityView {
    private DriverOrderListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView statusTv;
    /**
     * Handed to the adapter in onCreate and only ever cleared and refilled, never reassigned.
     */
    private List<Order> mList = new ArrayList<>();
    private TodayOrdersContract.Presenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireNonNull throws at once if the fragment has no context yet.
        LoginSession session = new LoginSession(Objects.requireNonNull(getContext()));
        UserModel user = session.getSessionData();
        presenter = new TodayOrdersPresenterImpl(this, user.getuId());
        adapter = new DriverOrderListAdapter(getContext(), mList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scheduled_orders_page, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        statusTv = view.findViewById(R.id.status_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // Listening starts only after the views exist, since the callbacks write to refreshLayout
        // and statusTv.
        presenter.setEventListener(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.setEventListener(false);
    }

    @Override
    public void setProgress(boolean v) {
        // The swipe layout serves as the progress indicator for the presenter's loads.
        refreshLayout.setRefreshing(v);
    }

    @Override
    public void onGetOrdersSuccessful(List<Order> list) {
        mList.clear();
        mList.addAll(list);
        // An empty result shows the no-orders message; any non-empty result hides it, with
        // INVISIBLE keeping its place in the layout.
        if(mList.size()>0)
            statusTv.setVisibility(View.INVISIBLE);
        else {
            statusTv.setVisibility(View.VISIBLE);
            statusTv.setText(getString(R.string.no_order_found));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetOrderFailed(String error) {
        // %S upper-cases the error text, so a message "timeout" shows as "Failed: TIMEOUT".
        statusTv.setText(String.format("Failed: %S", error));
    }

    @Override
    public void setProgressValue(int progress) {
    }

    @Override
    public void onMigratedSuccessfully() {
        // Only the migration success is reported to the user; the failure and progress callbacks
        // do nothing.
        Toast.makeText(getContext(), "Done", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMigrateFailed(String error) {

    }
}
