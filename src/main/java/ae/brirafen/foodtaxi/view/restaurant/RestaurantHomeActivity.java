/*
 * Runs the restaurant's main screen: three bottom-navigation pages that are swapped by hiding and
 * showing fragments, a side drawer for reports, update and logout, and filter dialogs for the
 * orders page. onCreate reads the login session first, because the block service, the drawer
 * header and the report intent all use its data. Presenters call back into this activity for
 * logout, update checks and alert notifications. Drawer buttons only record which button was
 * pressed, and the action runs in onDrawerClosed. Services and listeners are stopped on back press
 * and in onDestroy.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.BlockService;
import ae.brirafen.foodtaxi.model.ApplicationUpdate;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.appupdate.ApplicationUpdateContract;
import ae.brirafen.foodtaxi.presenter.appupdate.ApplicationUpdatePresenterImpl;
import ae.brirafen.foodtaxi.presenter.logout.LogoutContract;
import ae.brirafen.foodtaxi.presenter.logout.LogoutPresenterImpl;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationContract;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.app.AppUpdateActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;
import ae.brirafen.foodtaxi.view.report.ReportActivity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class RestaurantHomeActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, View.OnClickListener, LogoutContract.LogoutView, DrawerLayout.DrawerListener, NotificationListener, ApplicationUpdateContract.MainView, AlertNotificationContract.NotificationView {
    private ImageButton statusButton, dateButton;
    private TextView titleTv;
    private DrawerLayout drawerLayout;
    /**
     * currentFragment and previousFragment hold page indexes, where 0 is scheduled orders, 1 is
     * new order and 2 is my orders, and each index doubles as the fragment tag. buttonClickedId
     * holds the pending drawer action, or 0 when there is none.
     */
    private int currentFragment = 0, previousFragment = 0, buttonClickedId = 0;
    /**
     * Points at the MyOrdersPage instance and is assigned in setFragment when page 2 is shown, so
     * the filter dialogs can forward the chosen option to it.
     */
    private OnClickFilterListener mOnClickFilterListener;
    private LoginSession loginSession;
    private UserModel sessionData;
    private LogoutContract.Presenter logoutPresenter;
    private BlockService blockService;
    /**
     * The first child of the bottom navigation view; onSetNotificationBadge indexes its item views
     * by position.
     */
    private BottomNavigationMenuView menuView;
    private AlertNotificationContract.Presenter notificationPresenter;
    private ApplicationUpdateContract.UpdatePresenter updatePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_home);
        logoutPresenter = new LogoutPresenterImpl(this);
        loginSession = new LoginSession(this);
        notificationPresenter=new AlertNotificationPresenterImpl(this);
        // The session must be read before the block service, initViews and the report intent,
        // because each of them uses its uid or profile fields.
        sessionData = loginSession.getSessionData();
        blockService = new BlockService(this, sessionData.getuId());
        blockService.startBlockService();
        updatePresenter = new ApplicationUpdatePresenterImpl(this);
        updatePresenter.getApplicationUpdate();
        // initViews has to run before setFragment, because setFragment changes the visibility of
        // statusButton and dateButton.
        initViews();
        currentFragment = 0;
        setFragment();
        notificationPresenter.getNotification();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View customView = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        builder.setView(customView);
        RestaurantDetailsModel detailsModel = (RestaurantDetailsModel) sessionData.getOtherDetails();
        // A zone number of 0 is treated as having no origin point. The dialog cannot be cancelled,
        // and its only button closes the activity.
        if (detailsModel.getOriginPoint().getZone_no() == 0) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setCancelable(false);
            builder1.setTitle(getString(R.string.no_origin_found));
            builder1.setMessage(getString(R.string.no_origin_point));
            builder1.setPositiveButton(getText(R.string.ok_label), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder1.show();
        }
        // Called here only to fill the version label; the returned code is ignored.
        setVersion();
    }


    /*---------------initializing views for restaurant ----------*/
    private void initViews() {

        // Each of these buttons routes to onClick below, which switches on the view id.
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.my_report_btn).setOnClickListener(this);

        findViewById(R.id.update_btn).setOnClickListener(this);
        BottomNavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnNavigationItemSelectedListener(this);
         // Kept so that badges can be attached to individual navigation items later.
         menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);

        titleTv = findViewById(R.id.activity_title_tv);

        statusButton = findViewById(R.id.status_filter_btn);
        statusButton.setOnClickListener(this);
        dateButton = findViewById(R.id.date_filter_btn);
        dateButton.setOnClickListener(this);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(this);
        TextView userNameTv = findViewById(R.id.user_name_tv);
        TextView emailTv = findViewById(R.id.email_tv);
        userNameTv.setText(sessionData.getFullName());
        emailTv.setText(sessionData.getUserName());
        ImageView imageView = findViewById(R.id.image_view);
        // Loads the profile picture into the drawer header and crops it to a circle.
        Glide
                .with(this)
                .load(sessionData.getPictureUrl())
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.status_filter_btn:
                String[] statusItems = getResources().getStringArray(R.array.status_filter);
                android.app.AlertDialog.Builder statusFilterBuilder = new android.app.AlertDialog.Builder(this);
                statusFilterBuilder.setItems(statusItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes filter type 2 for status, together with the index of the chosen
                        // item in the status_filter array.
                        mOnClickFilterListener.onClickFilterButton(2, which);
                    }
                });
                statusFilterBuilder.show();
                break;
            case R.id.date_filter_btn:
                String[] dateRangeItems = getResources().getStringArray(R.array.date_range_filter);
                android.app.AlertDialog.Builder dateFilterBuilder = new android.app.AlertDialog.Builder(this);
                dateFilterBuilder.setItems(dateRangeItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes filter type 1 for date range, together with the index of the
                        // chosen item in the date_range_filter array.
                        mOnClickFilterListener.onClickFilterButton(1, which);
                    }
                });
                dateFilterBuilder.show();
                break;

            case R.id.menu_btn:
                drawerLayout.openDrawer(Gravity.START);
                break;

            case R.id.logout_btn:
                // Drawer actions only record the button and close the drawer; onDrawerClosed
                // carries out the action once the drawer has finished closing.
                buttonClickedId = R.id.logout_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.my_report_btn:
                buttonClickedId = R.id.my_report_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;

            case R.id.update_btn:
                buttonClickedId = R.id.update_btn;
                drawerLayout.closeDrawer(Gravity.START);
                break;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_bucket:
                // Reselecting the page that is already shown does nothing, so the fragment
                // transaction and the title are not redone.
                if (currentFragment != 0) {

                    currentFragment = 0;
                    setFragment();
                    titleTv.setText(getString(R.string.scheduled_orders));
                }
                break;
            case R.id.nav_my_orders:
                if (currentFragment != 2) {
                    currentFragment = 2;
                    setFragment();
                    titleTv.setText(getString(R.string.delivered_orders));
                    // Opening my orders clears its badge, since a value of 0 only removes the
                    // existing badge view.
                    onSetNotificationBadge(2, 0);
                }
                break;
            case R.id.nav_new_order:
                if (currentFragment != 1) {
                    currentFragment = 1;
                    setFragment();
                    titleTv.setText(getString(R.string.new_order));
                }
                break;

        }
        // Returning true lets the navigation view mark the tapped item as selected.
        return true;
    }

    /*creates the selected fragment if needed and shows it in place of the previous one */
    private void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Fragments are found by the tag of their page index. They are added once and afterwards
        // only hidden and shown, so each page keeps its state between switches.
        Fragment cFragment = fm.findFragmentByTag(String.valueOf(currentFragment));
        Fragment pFragment = fm.findFragmentByTag(String.valueOf(previousFragment));
        // Example: on the first call both indexes are 0 and neither tag exists yet, so
        // ScheduledOrdersPage is added and pFragment stays null. Switching to 2 later adds
        // MyOrdersPage and hides tag "0".
        if (cFragment == null) {
            switch (currentFragment) {

                case 0:
                    cFragment = new ScheduledOrdersPage();
                    transaction.add(R.id.fragment_container, cFragment, String.valueOf(currentFragment));
                    // A new fragment is added hidden and then shown further down in the same
                    // transaction, so that new and existing fragments go through the same show
                    // path.
                    transaction.hide(cFragment);
                    break;
                case 1:
                    cFragment = new NewOrderPage();
                    transaction.add(R.id.fragment_container, cFragment, String.valueOf(currentFragment));
                    transaction.hide(cFragment);
                    break;
                case 2:
                    cFragment = new MyOrdersPage();
                    mOnClickFilterListener = (OnClickFilterListener) cFragment;
                    transaction.add(R.id.fragment_container, cFragment, String.valueOf(currentFragment));
                    transaction.hide(cFragment);
                    break;
            }
        } else {
            // Hidden first so that the single show call below applies in both branches.
            transaction.hide(cFragment);
        }
        if (pFragment != null) {
            transaction.hide(pFragment);
        }
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.show(cFragment);
        transaction.commit();
        // Stored so the next call can hide this page.
        previousFragment = currentFragment;
        // The filter buttons are hidden by default and made visible only for page 2, the only page
        // that receives filter callbacks.
        statusButton.setVisibility(View.GONE);
        dateButton.setVisibility(View.GONE);
        switch (currentFragment) {
            case 2:
                // Reassigned even when the fragment already existed and was found by its tag, so
                // the listener follows the current MyOrdersPage instance.
                mOnClickFilterListener = (OnClickFilterListener) cFragment;
                statusButton.setVisibility(View.VISIBLE);
                dateButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Runs after any close of the drawer, including a swipe. With buttonClickedId at 0 none of
        // the branches match.
        if (buttonClickedId == R.id.my_report_btn) {
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("user_id", sessionData.getuId());
            // Passes the user's uid and a group_by value of 24 to the report screen.
            intent.putExtra("group_by", 24);
            startActivity(intent);
        } else if (buttonClickedId == R.id.logout_btn) {
            logoutPresenter.logout();
        } else if (buttonClickedId == R.id.notification_btn) {

        }else if(buttonClickedId==R.id.update_btn){
            // Opens the update download page in an external viewer through ACTION_VIEW.
            Intent intent=new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("https://app-updates.example/download.php"));
            startActivity(intent);
        }
        // Reset so that a later close of the drawer does not repeat the action.
        buttonClickedId = 0;
    }

    public void onClickItem(long date, String orderId, String restId, ImageView imageView) {
        // Only the order id is placed in the intent.
        Intent intent = new Intent(this, RestaurantOrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        // The tapped image's transition name pairs it with a shared element in the detail screen
        // for the scene transition.
        ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, imageView.getTransitionName());
        startActivity(intent, optionsCompat.toBundle());

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onSetNotificationBadge(int childIndex, int value) {
        // childIndex is the position of the item in the navigation menu, for example 2 for my
        // orders.
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(childIndex);
        // An item that already has more than two children is taken to carry a badge from an
        // earlier call. Removing it first keeps at most one badge per item.
        if (itemView.getChildCount() > 2) {
            itemView.removeViewAt(2);
        }
        // Zero or negative values leave the item without a badge. A value of 3, for example,
        // inflates nav_badge and shows "3".
        if (value > 0) {
            View notificationBadge = LayoutInflater.from(this).inflate(R.layout.nav_badge,menuView, false);
            TextView tv = notificationBadge.findViewById(R.id.tv);
            tv.setText(String.valueOf(value));
            itemView.addView(notificationBadge);
        }
    }

    /*-- logs out through the presenter's direct logout ---*/
    public void directLogout() {
        logoutPresenter.directLogout();
    }

    @Override
    public void onLogoutSuccessful() {
        // The login screen is started and the session cleared before finish, so going back from
        // login does not return to this screen.
        Toast.makeText(this, "You have logged out", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        loginSession.clearSession();
        finish();
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, back only closes the drawer.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            // Otherwise the presenters and the block service are shut down before the default back
            // handling finishes the activity.
            if (logoutPresenter != null) {

                logoutPresenter.onActivityDestroy();

            }
            if (blockService != null) {
                blockService.stopBlockService();
            }
            if (notificationPresenter!=null){
                notificationPresenter.setUpdateListener(false);
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the same block service and notification listener on every destroy, including ones
        // that were not reached through the back button.
        blockService.stopBlockService();
        notificationPresenter.setUpdateListener(false);
        updatePresenter.onDestroyActivity();
    }

    @Override
    public void onGetUpdate(ApplicationUpdate update) {
        // Also refreshes the version label. The returned installed versionCode is 0 when the
        // package lookup fails, so any positive server version then shows the dialog.
        int version=setVersion();
        if (update.getApp_version()>version){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            // The dialog cannot be cancelled; its OK button opens AppUpdateActivity and dismisses
            // it.
            builder.setCancelable(false);
            View v= LayoutInflater.from(this).inflate(R.layout.app_update_dialog,null);
            TextView okBtn=v.findViewById(R.id.ok_btn);

            builder.setView(v);
            Dialog dialog=builder.create();
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(RestaurantHomeActivity.this, AppUpdateActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Writes the installed versionName into the drawer label and returns the integer versionCode,
     * which is used for update comparison.
     */
    private int setVersion(){
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView versionTv=findViewById(R.id.version_tv);
            versionTv.setText(pInfo.versionName);
            return pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to 0 so that callers can still compare versions.
            return 0;
        }

    }

    @Override
    public void onGetAlertNotificationSuccessful(Notification notification) {
        TextView tv=findViewById(R.id.notification_tv);
        // The message is set even when the notification is hidden. Selecting the view is what
        // Android requires before a marquee-ellipsized TextView scrolls.
        tv.setText(notification.getMessage());
        tv.setSelected(true);
        // The notification's own visible flag decides whether the banner shows.
        if (notification.isVisible()){
            tv.setVisibility(View.VISIBLE);
        }else {
            tv.setVisibility(View.GONE);
        }
    }
}
