/*
 * Shows the logged-in driver's in-process orders in a pull-to-refresh list and posts a system
 * notification for order events. onCreate reads the user from LoginSession and creates a realtime
 * presenter for that user id, plus an adapter over this fragment's own list. onViewCreated finds
 * the views and only then starts the presenter's updates, which stop again in onDestroy. The
 * presenter reports back through setProgress, onGetUpdatesSuccessful, onGetUpdatesFailed and
 * showNotification. Each successful update replaces the list's contents and refreshes the adapter.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.realtimeupdates.RealtimeUpdateContract;
import ae.brirafen.foodtaxi.presenter.realtimeupdates.RealtimeUpdatePresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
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

public class InProcessOrdersPage extends Fragment implements RealtimeUpdateContract.ActivityView {
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created once in the constructor and shared with the adapter, so updates change it in place
     * rather than replacing it.
     */
    private List<Order> mList;
    private DriverOrderListAdapter adapter;
    private RealtimeUpdateContract.Presenter realTimePresenter;
    private TextView statusTv;
    public InProcessOrdersPage(){
        this.mList = new ArrayList<>();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be attached here; requireNonNull throws if getContext returns null.
        LoginSession session = new LoginSession(Objects.requireNonNull(getContext()));
        UserModel user = session.getSessionData();
        realTimePresenter = new RealtimeUpdatePresenterImpl(this, user.getuId());
        adapter = new DriverOrderListAdapter(getContext(), mList);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scheduled_orders_page, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        statusTv = view.findViewById(R.id.status_tv);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Updates start only after the views above are found, because every callback writes to
        // refreshLayout or statusTv.
        realTimePresenter.setUpdateListener(true);
    }

    @Override
    public void setProgress(boolean v) {
        // Drives the swipe layout's spinner: true shows it and false hides it.
        refreshLayout.setRefreshing(v);
    }

    @Override
    public void onGetUpdatesSuccessful(List<Order> list) {
        // Clearing and refilling keeps the same list object the adapter holds; assigning a new
        // list here would leave the adapter showing the old one.
        mList.clear();
        mList.addAll(list);
        // An empty update shows the no-orders message; a non-empty one hides it as INVISIBLE,
        // which keeps its space, rather than GONE.
        if(mList.size()>0){
            statusTv.setVisibility(View.INVISIBLE);
        }else {
            statusTv.setText(getString(R.string.no_order_found));
            statusTv.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGetUpdatesFailed(String error) {
      // %S prints the error in upper case; the list and the status visibility stay as they were.
      statusTv.setText(String.format("Failed: %S", error));
    }

    @Override
    public void showNotification(Order order) {
        Uri soundUri = Uri.parse("android.resource://"+ Objects.requireNonNull(getContext()).getPackageName()+"/"+R.raw.new_notify);
        Intent intent = new Intent();
        // The PendingIntent wraps an empty Intent with request code 0, and on Android 6.0 and
        // later it is marked immutable.
        PendingIntent pendingIntent = PendingIntent.getActivity(Objects.requireNonNull(getContext()), 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Objects.requireNonNull(getContext()), "notify_001");

        if (order.getOrder_status()==0 && order.isCancelled()) {
            builder.setContentTitle("Order cancelled from "+ order.getRestaurant_info().getName());
        } else if (order.getOrder_status() == 0) {
            builder.setContentTitle("New order from "+ order.getRestaurant_info().getName());
        }else if (order.isCancelled()) {
            builder.setContentTitle("Your order cancelled from "+ order.getRestaurant_info().getName());
        }else if (order.isFood_ready()) {
            builder.setContentTitle("Your order is ready in "+ order.getRestaurant_info().getName());
        }
        builder.setContentText("Zone-"+order.getCustomer_info().getZone().getZone_no()+", "+
                order.getCustomer_info().getZone().getArea_name()+", "+order.getCustomer_info().getZone().getAddress());
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        // The cast needs logo_tr to load as a BitmapDrawable, because its bitmap becomes the large
        // icon; any other drawable type throws ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) Objects.requireNonNull(getContext()).getDrawable(R.drawable.logo_tr);
        builder.setLargeIcon(drawable.getBitmap());
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        // Both branches set the same small icon; only Lollipop and later also set the black accent
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setColor(getResources().getColor(R.color.black));
        } else {
            builder.setSmallIcon(R.drawable.notify_icon);
        }

        // From Android 8.0, the channel "notify_001", which matches the builder's channel id, is
        // created with the custom sound on every call, because there the sound comes from the
        // channel. Below 8.0 the sound is set on the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            CharSequence name = "Food Taxi Notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("notify_001", name,importance);
            channel.setShowBadge(true);
            channel.setSound(soundUri, audioAttributes);

            NotificationManager notificationManager = Objects.requireNonNull(getContext()).getSystemService(NotificationManager.class);
            // The notification id is the order's creation time in milliseconds cast to int, which
            // keeps its low 32 bits. A later event for the same order reuses that id and replaces
            // the earlier notification.
            notificationManager.createNotificationChannel(channel);
            // notificationId is a unique int for each notification
            notificationManager.notify((int) order.getOrder_creation_date(), builder.build());
        } else {
            builder.setSound(soundUri);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
            notificationManager.notify((int) order.getOrder_creation_date(), builder.build());
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter updates that onViewCreated started.
        realTimePresenter.setUpdateListener(false);
    }
}
