/*
 * Driver's home screen that shows today's or yesterday's orders for the session user and city. A
 * side drawer holds the profile, version, update, report, logout and, for supervisors only,
 * tracking; the screen also posts system notifications for incoming order events. onCreate reads
 * the session, builds the order, logout and alert presenters, starts BlockService and resets the
 * monthly notification records; initViews then fills the drawer and asks for day 0. Drawer buttons
 * store their id in clickedButton, and the matching action runs in onDrawerClosed. Presenter
 * callbacks refill the order list, show alert banners and raise notifications; onDestroy detaches
 * all of them.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.BlockService;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.driver.DriverOrderPresenterImpl;
import ae.brirafen.foodtaxi.presenter.driver.DriverOrdersContract;
import ae.brirafen.foodtaxi.presenter.logout.LogoutContract;
import ae.brirafen.foodtaxi.presenter.logout.LogoutPresenterImpl;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationContract;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.driver.supervisor.SupervisorDriverActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;
import ae.brirafen.foodtaxi.view.report.ReportActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DriverHomeActivity extends AppCompatActivity implements View.OnClickListener,
        DrawerLayout.DrawerListener, DriverOrdersContract.ListView,
        LogoutContract.LogoutView, AlertNotificationContract.NotificationView {
    private DriverOrderListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Order> mList = new ArrayList<>();
    private DriverOrdersContract.Presenter presenter;
    private LoginSession loginSession;
    private ImageView mPImageView;
    private TextView emailTv, userNameTv, dateTv, tOrderTv, trackingBtn;
    private DrawerLayout drawerLayout;
    /**
     * Id of the drawer button last tapped, or 0 when nothing is pending; set in onClick, then
     * consumed and reset in onDrawerClosed.
     */
    private int clickedButton = 0;
    private LogoutContract.Presenter logoutPresenter;
    private UserModel sessionData;
    private BlockService blockService;
    /**
     * Stores which cancelled orders have already been notified, plus the month those records
     * belong to.
     */
    private Preferences preferences;
    private AlertNotificationContract.Presenter notificationPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_home);
        logoutPresenter = new LogoutPresenterImpl(this);
        loginSession = new LoginSession(this);
        preferences = new Preferences(this, getString(R.string.notification_prefs));
        notificationPresenter = new AlertNotificationPresenterImpl(this);


        sessionData = loginSession.getSessionData();

        UserModel model = loginSession.getSessionData();
        // The order presenter is scoped to the session user's id and the id of their city.
        presenter = new DriverOrderPresenterImpl(this, model.getuId(), model.getCity().getCity_id());
        adapter = new DriverOrderListAdapter(this, mList);

        // Any exception from creating or starting BlockService is only printed; the screen still
        // opens and blockService may stay null, which onDestroy checks.
        try{
            blockService = new BlockService(this, sessionData.getuId());
            blockService.startBlockService();

        }catch (Exception ex){
            ex.printStackTrace();
        }
        String time = preferences.getTime();
        // Both stamps use the yyyyMM pattern, so a value stored in an earlier month no longer
        // matches and every cancelled-order record is dropped; within the same month they are
        // kept. matches treats the stored value as a regular expression, which for plain digits is
        // an exact comparison.
        String cTime = new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        if(!cTime.matches(time)){
            preferences.clearPreferences();
        }
        initViews();
        notificationPresenter.getNotification();
        setVersion();

    }

    private void initViews(){
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.report_btn).setOnClickListener(this);
        trackingBtn = findViewById(R.id.tracking_btn);
        trackingBtn.setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        mPImageView = findViewById(R.id.profile_pic_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        userNameTv = findViewById(R.id.user_name_tv);
        emailTv = findViewById(R.id.email_tv);
        userNameTv.setText(sessionData.getFullName());
        emailTv.setText(sessionData.getUserName());
        dateTv = findViewById(R.id.date_tv);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        // Pull-to-refresh is disabled; the layout only shows the spinner that setProgress drives.
        swipeRefreshLayout.setEnabled(false);
        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tOrderTv = findViewById(R.id.total_order_tv);
        dateTv.setText(getString(R.string.today));
        ImageButton filterBtn = findViewById(R.id.filter_btn);
        filterBtn.setOnClickListener(this);
        filterBtn.setVisibility(View.VISIBLE);
        // updateUi and the first load run last, after every view they touch has been looked up.
        updateUi();
        // Day index 0 matches the "Today" label set on dateTv above.
        presenter.getOrder(0);
    }


    @Override
    public void onClick(View v) {
        // Drawer items only remember the choice; the action runs in onDrawerClosed
        switch (v.getId()){
            case R.id.logout_btn:
                clickedButton = R.id.logout_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.update_btn:
                clickedButton = R.id.update_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.tracking_btn:
                clickedButton = R.id.tracking_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.report_btn:
                clickedButton = R.id.report_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;
            case R.id.filter_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The chosen index is passed straight to getOrder, so the order of this array
                // defines the day codes: tapping "Yesterday" sets which to 1 and loads day 1.
                final String[] array = new String[] {"Today","Yesterday"};
                builder.setItems(array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dateTv.setText(array[which]);
                        presenter.getOrder(which);
                    }
                });
                builder.show();
                break;
            case R.id.menu_btn:
                // The menu button only opens the drawer; it sets no pending action.
                drawerLayout.openDrawer(Gravity.START);
                break;
            
        }
    }

    private void updateUi(){
        userNameTv.setText(sessionData.getFullName());
        emailTv.setText(sessionData.getUserName());
        // Requires the session's otherDetails to be a DriverDetailsModel; the tracking entry is
        // shown only when it marks the user as a supervisor.
        DriverDetailsModel detailsModel = (DriverDetailsModel) sessionData.getOtherDetails();
        if(detailsModel.isSupervisor())
            trackingBtn.setVisibility(View.VISIBLE);
        else
            trackingBtn.setVisibility(View.GONE);


        Glide.with(this)
                .load(sessionData.getPictureUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(mPImageView);

    }

    @Override
    public void setProgress(boolean v) {
        swipeRefreshLayout.setRefreshing(v);
    }

    @Override
    public void onGetOrdersListSuccessful(List<Order> list) {
        // A null list is ignored, and the previous orders and count stay on screen.
        if(list != null){
            mList.clear();
            mList.addAll(list);
            // The total shown is just the number of orders loaded for the selected day.
            tOrderTv.setText(String.valueOf(mList.size()));
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onGetOrdersListFailed(String error) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs the action picked in onClick; a close with no pending pick (0) matches no case and
        // does nothing.
        switch (clickedButton){
            case R.id.logout_btn:
                logout();
                break;

            case R.id.update_btn:
                Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://downloads.example/app"));
                startActivity(i);
                break;

            case R.id.tracking_btn:

                Intent intent = new Intent(this, SupervisorDriverActivity.class);
                startActivity(intent);
                break;

            case R.id.report_btn:
                intent = new Intent(this, ReportActivity.class);
                intent.putExtra("user_id", sessionData.getuId());
                intent.putExtra("group_by", 23);
                startActivity(intent);
                break;
        }
        // Clearing the pick after each close stops a later plain swipe-close from repeating the
        // last action.
        clickedButton = 0;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }


    public void logout(){
        logoutPresenter.logout();
    }

    @Override
    public void onLogoutSuccessful() {
        Toast.makeText(this, "You have logged out", Toast.LENGTH_SHORT).show();
        // The login screen is started, the session cleared, then finish() removes this screen so
        // Back from login cannot return to it.
        Intent intent = new Intent(DriverHomeActivity.this, LoginActivity.class);
        startActivity(intent);
        loginSession.clearSession();
        finish();

    }

    public void onClickItem(String restId, String orderId, ImageView imageView) {
        Intent intent = new Intent(this, DriverOrderDetailActivity.class);
        intent.putExtra("restaurant_id", restId);
        intent.putExtra("order_id", orderId);

        // The tapped image's transition name links it to the shared element in the detail screen,
        // which is started for a result with request code 5.
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this, imageView, imageView.getTransitionName());
        startActivityForResult(intent, 5, options.toBundle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenters' listeners and stops the block service that onCreate started;
        // blockService is null if its start threw.
        logoutPresenter.onActivityDestroy();
        if (blockService != null)
            blockService.stopBlockService();
        presenter.onActivityDestroy();
        notificationPresenter.setUpdateListener(false);
    }

    public void directLogout(){
        logoutPresenter.directLogout();
    }

    @Override
    public void onBackPressed() {
        // Back only closes an open drawer; with the drawer closed the press does nothing and the
        // activity stays open.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    private void setVersion(){
        try {
            // Shows the installed versionName in the drawer; a NameNotFoundException is only
            // logged and leaves the field unset.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            TextView versionTv = findViewById(R.id.version_tv);
            versionTv.setText(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a user who turns automatic time off in settings meets the check
        // on return.
        boolean val = false;
        try {
            // The zone setting is read only when automatic time is on; either one being off sets
            // val.
            if(Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME) != 1)
                val = true;
            else if (Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE) != 1)
                val = true;

            if(val){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.date_time_error));
                builder.setMessage(getString(R.string.time_date_error_desc));
                // Not cancelable, and OK finishes the activity, so the screen cannot be used until
                // both automatic settings are on.
                builder.setCancelable(false);
                builder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showNotification(Order order) {
        // This toast fires for every non-null order, before the already-cancelled filter below.
        if(order != null)
            Toast.makeText(this, "Testing : "+order.getCustomer_info().getZone().getArea_name(), Toast.LENGTH_SHORT).show();

        // An order already recorded as cancelled this month is not notified again.
        if(order == null || preferences.getCancelOrder(order.getOrder_id())) return;

        Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.ding);

        Intent intent = new Intent();

        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "notify_001");

        // Checks run in order, so a cancelled order with status 0 gets the "Order cancelled"
        // title, while a cancelled one with any other status gets the reason text. An order that
        // matches none of the branches gets no title or text.
        if(order.getOrder_status() == 0 && order.isCancelled()){
            builder.setContentTitle("Order cancelled from "+order.getRestaurant_info().getName());
            builder.setContentText("No action required");
        }else if(order.getOrder_status() == 0){
            builder.setContentTitle("New order from "+order.getRestaurant_info().getName());
            builder.setContentText("Please check and accept");
        }else if(order.isCancelled()){
            builder.setContentTitle("Your order cancelled from "+order.getRestaurant_info().getName());
            builder.setContentText("Reason: "+order.getCancel_reason());
        }else if(order.isFood_ready()){
            builder.setContentTitle("Your order is ready in "+order.getRestaurant_info().getName());
            builder.setContentText("Please check and pickup the parcel");
        }

        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        Drawable drawable = getDrawable(R.drawable.logo_tr);
        // The cast requires logo_tr to be a bitmap drawable.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
        builder.setLargeIcon(bitmapDrawable.getBitmap());

        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notify_icon);
            builder.setColor(getResources().getColor(R.color.black));
        } else {
            builder.setSmallIcon(R.drawable.notify_icon);
        }

        // From Android O the sound belongs to the channel, which is created, or kept if it already
        // exists, under the same id the builder uses; before O the sound is set on the
        // notification itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel channel = new NotificationChannel("notify_001",
                    "Food Taxi Notification",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);

            channel.setSound(soundUri, audioAttributes);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
            // The notification id is the order's creation time narrowed to int, so a new event for
            // the same order replaces its earlier notification.
            notificationManager.notify((int) order.getOrder_creation_date(), builder.build());

        } else {
            builder.setSound(soundUri);
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
            notificationManagerCompat.notify((int) order.getOrder_creation_date(), builder.build());
        }

        // A cancelled order is recorded after its notification, stamped with the current month, so
        // repeats are filtered at the top and the records reset in onCreate once the month
        // changes.
        if(order.isCancelled()) {
            preferences.setTime(new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(Calendar.getInstance().getTime()));
            preferences.setCancelOrder(order.getOrder_id(), true);
        }

    }

    @Override
    public void onGetAlertNotificationSuccessful(Notification notification) {
        TextView tv = findViewById(R.id.notification_tv);
        tv.setText(notification.getMessage());
        tv.setSelected(true);
        // Visibility follows the notification's flag, so a hidden alert keeps its text but takes
        // no space.
        if(notification.isVisible())
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);
    }
}
