/*
 * Shows the admin dashboard: orders for the current working day, filtered by status and driver,
 * with live order and sale totals. The orders presenter fills mSearchableList, and filterOrderList
 * copies the matching orders into mList, which backs the on-screen adapter. Once both the order
 * list and the driver list have arrived, a background task counts each driver's active orders and
 * fills the horizontal engagement strip. Choosing a driver there narrows the order list to that
 * driver. Drawer menu buttons only record which entry was chosen; the navigation, logout,
 * notification editor or update link runs when the drawer finishes closing.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.DriverEngagement;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.allorders.AllOrdersContract;
import ae.brirafen.foodtaxi.presenter.admin.allorders.AllOrdersPresenterImpl;
import ae.brirafen.foodtaxi.presenter.admin.allorders.DeleteOrderContract;
import ae.brirafen.foodtaxi.presenter.admin.allorders.DeleteOrderPresenter;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserListPresenterImpl;
import ae.brirafen.foodtaxi.presenter.cloudstorage.PictureView;
import ae.brirafen.foodtaxi.presenter.logout.LogoutContract;
import ae.brirafen.foodtaxi.presenter.logout.LogoutPresenterImpl;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationContract;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationPresenterImpl;
import ae.brirafen.foodtaxi.presenter.notification.SendNotificationContract;
import ae.brirafen.foodtaxi.presenter.notification.SendNotificationPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.admin.deliveries.OrderHistoryListActivity;
import ae.brirafen.foodtaxi.view.admin.moveorder.MoveOrdersActivity;
import ae.brirafen.foodtaxi.view.admin.users.UsersListActivity;
import ae.brirafen.foodtaxi.view.customer.CustomersActivity;
import ae.brirafen.foodtaxi.view.driver.supervisor.EngagementListAdapter;
import ae.brirafen.foodtaxi.view.login.LoginActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Acts as the view for five presenters (orders, logout, delete, users, notifications) and as its
 * own click and drawer listener, so all callbacks land on the main-thread state held in the fields
 * below.
 */
public class AdminActivity extends AppCompatActivity
        implements AllOrdersContract.ActivityView, PictureView,
        LogoutContract.LogoutView, View.OnClickListener,
        DrawerLayout.DrawerListener, DeleteOrderContract.DeleteOrderView,
        UserListActivityContract.ActivityView, SendNotificationContract.NotificationView,
        AlertNotificationContract.NotificationView
{

    /**
     * Orders currently shown; the adapter holds this same list, so it is cleared and refilled in
     * place rather than replaced.
     */
    private List<Order> mList = new ArrayList<>();
    /**
     * Full, unfiltered order list for the working day, as last delivered by the presenter.
     */
    private List<Order> mSearchableList = new ArrayList<>();
    /**
     * Count and sale total of the shown orders, rebuilt from zero on every filter pass by the
     * predicate's side effects.
     */
    private int mOrders = 0;
    private float mSale = 0.0f;
    private TextView mOrdersTv, mSaleTv;
    private SearchOrderList mSearchOrderList;
    private Preferences preferences;
    private DrawerLayout mDrawerLayout;
    private AdminOrderListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private List<DriverEngagement> mEngagementList = new ArrayList<>();
    private EngagementListAdapter mEngagementAdapter;

    private List<UserModel> mDriverList = new ArrayList<>();
    /**
     * Uid of the driver whose orders are shown; an empty string means no driver filter.
     */
    private String mSelectedDriver = "";

    private AllOrdersContract.Presenter mPresenter;
    private LogoutContract.Presenter logoutPresenter;
    private UserListActivityContract.Presenter userListPresenter;
    private AlertNotificationContract.Presenter realtimeNotificationPresenter;

    private LoginSession loginSession;
    private UserModel sessionData;
    private ImageView mPImageView;
    /**
     * View id of the drawer entry waiting to run once the drawer closes; 0 means nothing is
     * pending.
     */
    private int mMenuBtnClicked;
    private SendNotificationContract.Presenter sendNotificationPresenter;


    /**
     * Builds the presenters and adapters, computes the working-day window, then requests orders,
     * drivers, the alert banner and the profile picture; initViews must run before the requests so
     * their callbacks find the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);

        loginSession = new LoginSession(this);
        sessionData = loginSession.getSessionData();
        preferences = new Preferences(this, "admin_main");

        sendNotificationPresenter = new SendNotificationPresenterImpl(this);
        realtimeNotificationPresenter = new AlertNotificationPresenterImpl(this);

        mSearchOrderList = new SearchOrderList();
        adapter = new AdminOrderListAdapter(this, mList);
        mPresenter = new AllOrdersPresenterImpl(this);
        logoutPresenter = new LogoutPresenterImpl(this);

        mEngagementAdapter = new EngagementListAdapter(this, mEngagementList);

        // Example: at 02:30 on the 10th the hour is 2, so the date moves back to the 9th, giving
        // 05:00 on the 9th to 03:00 on the 10th; at 14:00 on the 10th the window is 05:00 on the
        // 10th to 03:00 on the 11th.
        Calendar date = Calendar.getInstance();

        // The working day runs from 05:00 until 03:00 of the next day
        if (date.get(Calendar.HOUR_OF_DAY) <= 3)
            date.add(Calendar.DATE, -1);
        // Minutes, seconds and milliseconds are zeroed here and stay zero for the end date, which
        // only changes the day and hour.
        date.set(Calendar.HOUR_OF_DAY, 5);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        Date startDate = date.getTime();

        date.add(Calendar.DATE, 1);
        date.set(Calendar.HOUR_OF_DAY, 3);
        Date endDate = date.getTime();

        initViews();

        // Get Data
        mPresenter.getAllOrders(startDate, endDate);

        userListPresenter = new UserListPresenterImpl(this);
        // The driver list is needed both to add idle drivers to the engagement strip and as one of
        // the two triggers for counting engagements.
        userListPresenter.getUsersList("Driver", true, true);

        realtimeNotificationPresenter.getNotification();
        // Loads the picture with normal caching; a forced reload happens only after a successful
        // result in onActivityResult.
        downloadImage(false);

    }


    private void initViews() {
        findViewById(R.id.menu_btn).setOnClickListener(this);
        findViewById(R.id.customers_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
        findViewById(R.id.zone_btn).setOnClickListener(this);
        findViewById(R.id.notification_btn).setOnClickListener(this);
        findViewById(R.id.status_filter_btn).setOnClickListener(this);
        findViewById(R.id.history_btn).setOnClickListener(this);
        findViewById(R.id.manage_btn).setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        mPImageView = findViewById(R.id.profile_pic_view);

        findViewById(R.id.users_btn).setOnClickListener(this);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.app_theme_yellow,
                R.color.app_theme_dark_yellow,
                R.color.app_theme_yellow
        );

        // The swipe gesture is off, so the spinner only shows when the orders presenter calls
        // setProgress.
        refreshLayout.setEnabled(false);

        // setup name
        TextView userNameTv = findViewById(R.id.user_name_tv);
        userNameTv.setText(loginSession.getSessionData().getFullName());
        TextView emailTv = findViewById(R.id.email_tv);
        emailTv.setText(loginSession.getSessionData().getUserName());

        mOrdersTv = findViewById(R.id.orders_tv);
        mSaleTv = findViewById(R.id.sale_tv);

        RecyclerView recyclerView = findViewById(R.id.recycler_list_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(this);

        // Horizontal strip of drivers with their active-order counts, backed by mEngagementList.
        RecyclerView listView = findViewById(R.id.driver_list_view);
        listView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        listView.setAdapter(mEngagementAdapter);
    }

    /**
     * Most menu buttons only store their id and close the drawer, and onDrawerClosed acts on it;
     * the menu button opens the drawer and the status filter opens a dialog directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customers_btn :
                mMenuBtnClicked = R.id.customers_btn;
                closeDrawer();
                break;
            case R.id.history_btn :
                mMenuBtnClicked = R.id.history_btn;
                closeDrawer();
                break;
            case R.id.logout_btn :
                mMenuBtnClicked = R.id.logout_btn;
                closeDrawer();
                break;
            case R.id.manage_btn :
                mMenuBtnClicked = R.id.manage_btn;
                closeDrawer();
                break;
            case R.id.menu_btn :
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.notification_btn :
                mMenuBtnClicked = R.id.notification_btn;
                closeDrawer();
                break;
            case R.id.status_filter_btn :
                String[] filterOptions = getResources().getStringArray(R.array.multiple_choice_filter);

                AlertDialog.Builder filterBuilder = new AlertDialog.Builder(this);
                // Restores the five saved filter flags so the dialog opens with the current
                // choices; indices 0 to 4 are the same ones the predicate reads.
                boolean[] selectedItems = new boolean[] {preferences.getSelectedItem(0),preferences.getSelectedItem(1),
                        preferences.getSelectedItem(2), preferences.getSelectedItem(3), preferences.getSelectedItem(4)};
                filterBuilder.setMultiChoiceItems(filterOptions, selectedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each tick is saved at once, so a choice persists even if the dialog is
                        // dismissed without OK, though the list is only re-filtered on OK.
                        preferences.setSelectedItem(which, isChecked);
                    }
                });

                filterBuilder.setPositiveButton(getString(R.string.ok_label), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Re-runs the filter so the list and totals reflect the new choices.
                        filterOrderList();
                    }
                });

                filterBuilder.show();
                break;
            case R.id.update_btn:
                mMenuBtnClicked = R.id.update_btn;
                closeDrawer();
                break;
            case R.id.users_btn :
                mMenuBtnClicked = R.id.users_btn;
                closeDrawer();
                break;
            case R.id.zone_btn :
                mMenuBtnClicked = R.id.zone_btn;
                closeDrawer();
                break;

        }
    }

    /**
     * Closes only an open drawer; onDrawerClosed runs the pending action after the close.
     */
    private void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    /**
     * Runs the action recorded by onClick after the drawer has closed, so the new screen or dialog
     * opens without the drawer still sliding over it.
     */
    @Override
    public void onDrawerClosed(View drawerView) {
        if (mMenuBtnClicked != 0) {
            if (mMenuBtnClicked == R.id.users_btn) {
                Intent intent = new Intent(this, UsersListActivity.class);
                startActivity(intent);
            }
            else if (mMenuBtnClicked == R.id.customers_btn) {
                Intent intent = new Intent(this, CustomersActivity.class);
                startActivity(intent);
            } else if (mMenuBtnClicked == R.id.logout_btn) {
                logoutPresenter.logout();
            } else if (mMenuBtnClicked == R.id.zone_btn) {
                Intent intent = new Intent(this, AreaSelectionActivity.class);
                // Passes the signed-in user's role on to the area selection screen.
                intent.putExtra("user_role", sessionData.getUserRole());
                startActivity(intent);
            } else if (mMenuBtnClicked == R.id.notification_btn) {
                // Fetches the current notification first; the edit dialog opens in
                // onGetNotificationSuccessful.
                sendNotificationPresenter.getNotification();
            } else if (mMenuBtnClicked == R.id.manage_btn) {
                Intent intent = new Intent(this, MoveOrdersActivity.class);
                startActivity(intent);
            } else if (mMenuBtnClicked == R.id.history_btn) {
                Intent intent = new Intent(this, OrderHistoryListActivity.class);
                startActivity(intent);
            } else if (mMenuBtnClicked == R.id.update_btn) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://updates.example/app.php"));
                startActivity(intent);
            }
        }
        // Cleared on every close, so a drawer closed by swipe or back does not repeat the last
        // action.
        mMenuBtnClicked = 0;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    /**
     * A null list is ignored and the previous orders stay on screen.
     */
    @Override
    public void onGetAllOrders(List<Order> orderList) {
        if (orderList != null) {
            // Replaces the full list in place, then re-applies the saved status and driver filters
            // to it.
            mSearchableList.clear();
            mSearchableList.addAll(orderList);
            filterOrderList();

            // Engagement counting needs drivers too; if they have not arrived yet,
            // onGetUsersListSuccess starts the task later. A copy is passed so the background
            // thread never reads a list the main thread may change.
            if (mDriverList.size() > 0) {
                EngagedDriverFilter driverFilter = new EngagedDriverFilter();
                driverFilter.execute(new ArrayList<>(mSearchableList));
            }
        }
    }

    @Override
    public void setProgress(boolean value) {
        // Drives the spinner from the orders presenter even though the swipe gesture is disabled.
        refreshLayout.setRefreshing(value);
    }

    @Override
    public void onGetAllOrdersFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onDownloadImageSuccess(Bitmap bitmap) {
        if(null != bitmap && null != mPImageView) {
            mPImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Decides whether an order is shown and, as a side effect, adds every shown order to mOrders
     * and mSale, so it must only run inside filterOrderList after the totals are reset.
     */
    private class SearchOrderList implements Predicate<Order> {

        @Override
        public boolean apply(@Nullable Order input) {
            boolean shown = false;

            // With no status flag selected every order passes this step; otherwise an order passes
            // if any selected flag matches it.
            if (preferences.getSelectedItem(0) ||
                preferences.getSelectedItem(1) ||
                preferences.getSelectedItem(2) ||
                preferences.getSelectedItem(3) ||
                preferences.getSelectedItem(4)) {
                // Flags 0 to 2 match order status 0, 1 or 2 only when the order is not cancelled.
                if (preferences.getSelectedItem(0) && input.getOrder_status() == 0 && !input.isCancelled())
                    shown = true;
                if (preferences.getSelectedItem(1) && input.getOrder_status() == 1 && !input.isCancelled())
                    shown = true;
                if (preferences.getSelectedItem(2) && input.getOrder_status() == 2 && !input.isCancelled())
                    shown = true;
                // Flag 3 matches status 3 whether or not the order is cancelled, and flag 4
                // matches any cancelled order.
                if (preferences.getSelectedItem(3) && input.getOrder_status() == 3)
                    shown = true;
                if (preferences.getSelectedItem(4) && input.isCancelled())
                    shown = true;
            } else {
                shown = true;
            }

            if (shown) {
                // Applied after the status check, so with a driver selected only that driver's
                // orders that also passed the status filter remain.
                if (!mSelectedDriver.matches("") && !mSelectedDriver.matches(input.getDriver_info().getUid())) {
                    shown = false;
                }
            }

            // An order with a bill number counts its bill cost; otherwise its payment methods are
            // summed, e.g. bill number 0 with payments of 20 and 15.5 adds 35.5.
            if (shown) {
                if (input.getBill_no() > 0)
                    mSale += input.getBill_cost();
                else {
                    for (PaymentMethod method: input.getPayment_details().getPayment_methods())
                        mSale += method.getAmount();
                }
                mOrders++;
            }

            return shown;
        }
    }

    /**
     * Rebuilds the shown list and both totals from the full list using the current status flags
     * and selected driver.
     */
    private void filterOrderList() {
        // Totals must start at zero because the predicate adds to them while the filtered view is
        // copied.
        mSale = 0.0f;
        mOrders = 0;
        mList.clear();


        // The filtered collection is copied into a new list, and the predicate runs during that
        // copy, which is when the totals are summed.
        mList.addAll(Lists.newArrayList(Collections2
                .filter(mSearchableList, mSearchOrderList)));

        adapter.notifyDataSetChanged();
        mOrdersTv.setText(String.valueOf(mOrders));
        // An English locale keeps the decimal point as '.' whatever the device language, e.g. 35.5
        // shows as 35.50.
        mSaleTv.setText(String.format(Locale.ENGLISH, "%.2f", mSale));
    }

    /**
     * Asks for confirmation first; only the Yes button creates a delete presenter and sends the
     * restaurant and order ids.
     */
    public void onDeleteOrder(final String rest_id, final String order_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Delete Order");
        builder.setMessage("Do you want to delete this order?");

        builder.setPositiveButton(getString(R.string.yes_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DeleteOrderPresenter presenter = new DeleteOrderPresenter(AdminActivity.this);
                presenter.deleteOrder(rest_id, order_id, null);
            }
        });
        builder.setNegativeButton(getString(R.string.no_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with an OK result reloads the picture; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 1) {
            try {
                Bundle extras = data.getExtras();
                String userName = extras.getString("user_name");
                String profilePicUrl = extras.getString("pic_url");

                // Forces a fresh download so a changed picture at the same URL replaces the cached
                // one.
                downloadImage(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the signed-in user's picture URL, as read at startup, into the header as a circle
     * crop; force bypasses both the memory and disk caches.
     */
    private void downloadImage(boolean force) {
        try {
            if (force) {
                // Skipping the memory cache and disabling the disk cache makes Glide fetch the
                // image again instead of reusing an older copy.
                Glide.with(this).applyDefaultRequestOptions(
                        new RequestOptions()
                                .skipMemoryCache(true))
                        .applyDefaultRequestOptions(
                                new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .load(sessionData.getPictureUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(mPImageView);
            } else {
                // Normal load, which may be served from Glide's caches.
                Glide.with(this).load(sessionData.getPictureUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(mPImageView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadImageFailed(String error) {
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setDeleteOrderProgress(boolean value) {
        Toast.makeText(this, "Deleting order...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteOrderSuccessful() {
        Toast.makeText(this, "Order deleted successfully", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteOrderFailed(String error) {
        Toast.makeText(this, "Deleting order...Failed", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the login screen, clears the stored session and finishes this screen so Back cannot
     * return to the dashboard.
     */
    @Override
    public void onLogoutSuccessful() {
        Toast.makeText(this, "You have logged out", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        loginSession.clearSession();
        finish();
    }

    /**
     * Shows the broadcast alert as a banner; its visible flag decides whether the banner is shown
     * or removed from the layout.
     */
    @Override
    public void onGetAlertNotificationSuccessful(Notification data) {
        TextView tv = findViewById(R.id.notification_tv);
        tv.setText(data.getMessage());
        // A TextView must be selected for marquee scrolling to run, if its layout sets that
        // ellipsize mode.
        tv.setSelected(true);
        if (data.isVisible())
            tv.setVisibility(View.VISIBLE);
        else
            tv.setVisibility(View.GONE);
    }

    /**
     * Opens a non-cancelable editor pre-filled with the current notification, so only Cancel or a
     * valid Send closes it.
     */
    @Override
    public void onGetNotificationSuccessful(final Notification data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.notification_dialog, null);
        final EditText titleInput = view.findViewById(R.id.title_edit);
        final EditText messageInput = view.findViewById(R.id.message_edit);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        TextView sendBtn = view.findViewById(R.id.send_btn);
        final CheckBox checkbox = view.findViewById(R.id.checkbox);
        // The checkbox edits the notification's visible flag, which
        // onGetAlertNotificationSuccessful later reads to show or hide the banner.
        checkbox.setChecked(data.isVisible());

        titleInput.setText(data.getTitle());
        messageInput.setText(data.getMessage());
        builder.setView(view);
        final Dialog dialog = builder.create();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before message, so only the first empty field gets focus and
                // the error.
                if (TextUtils.isEmpty(titleInput.getText().toString())) {
                    titleInput.requestFocus();
                    titleInput.setError(getString(R.string.required_text));
                } else if (TextUtils.isEmpty(messageInput.getText().toString())) {
                    messageInput.requestFocus();
                    messageInput.setError(getString(R.string.required_text));
                } else {
                    // Updates the fetched notification object in place, stamped with the current
                    // time in milliseconds, and sends that same object.
                    data.setCreation_date(Calendar.getInstance().getTimeInMillis());
                    data.setTitle(titleInput.getText().toString());
                    data.setMessage(messageInput.getText().toString());
                    data.setVisible(checkbox.isChecked());
                    sendNotificationPresenter.sendNotification(data);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onSentNotificationsSuccessful() {
        Toast.makeText(this, "Notification sent", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSendNotificationFailed(String error) {
        Toast.makeText(this, "Notification failed: " + error, Toast.LENGTH_SHORT).show();
    }

    //List of users for filtering drivers
    @Override
    public void onGetUsersListSuccess(List<UserModel> data) {
        if (data != null) {
            mDriverList.clear();
            mDriverList.addAll(data);
            // Starts engagement counting only if orders have already arrived; otherwise
            // onGetAllOrders starts it, so the task runs whichever callback comes second.
            if (mSearchableList.size() > 0) {
                EngagedDriverFilter driverFilter = new EngagedDriverFilter();
                driverFilter.execute(new ArrayList<>(mSearchableList));
            }
        }
    }

    @Override
    public void onGetUsersListFailed(String error) {

    }

    @Override
    public void setUserProgress(boolean value) {

    }

    /**
     * Counts active orders per driver off the main thread and returns one engagement entry per
     * driver, sorted by count, for the strip.
     */
    private class EngagedDriverFilter extends AsyncTask<List<Order>, Void, List<DriverEngagement>> {

        /**
         * Copying in the field initializer takes the snapshot when the task is created on the main
         * thread, so doInBackground never touches mDriverList.
         */
        private final List<UserModel> mDrivers = new ArrayList<>(mDriverList);  // copied on the main thread

        @SafeVarargs
        @Override
        protected final List<DriverEngagement> doInBackground(List<Order>... lists) {

            // The list keeps first-seen order and the map finds a driver's existing entry by uid.
            List<DriverEngagement> list = new ArrayList<>();
            HashMap<String, DriverEngagement>  map = new HashMap<>();

            // Count active (status 1 or 2, not cancelled) orders per driver
            for (Order order: lists[0]) {
                String id = order.getDriver_info().getUid();
                if (order.getOrder_status() == 1 ||
                        order.getOrder_status() == 2) {
                    if (!order.isCancelled()) {
                        // The entry already in the map is the same object as the one in the list,
                        // so raising its count updates the list too.
                        if (map.get(id) != null) {
                            int oldCount = map.get(id).getOrderCount();
                            map.get(id).setOrderCount(oldCount + 1);
                        } else {
                            DriverEngagement data = new DriverEngagement();
                            data.setUid(id);
                            data.setName(order.getDriver_info().getName());
                            data.setUrl(order.getDriver_info().getPicture_url());
                            data.setOrderCount(1);
                            map.put(id, data);
                            list.add(data);
                        }
                    }
                }
            }

            // Unblocked drivers with no active order are added with a count of 0; a driver already
            // counted is not added twice.
            for (UserModel user: mDrivers) {
                if (!user.isBlocked() && map.get(user.getuId()) == null) {
                    DriverEngagement data = new DriverEngagement();
                    data.setUid(user.getuId());
                    data.setName(user.getFullName());
                    data.setUrl(user.getPictureUrl());
                    data.setOrderCount(0);
                    list.add(data);
                }
            }

            SortEngageDriverList sortList = new SortEngageDriverList();
            // Sorted by count, highest first; Collections.sort is stable, so drivers with equal
            // counts keep the order they were added in.
            Collections.sort(list, sortList);

            return list;
        }

        @Override
        protected void onPostExecute(List<DriverEngagement> driverEngagements) {
            super.onPostExecute(driverEngagements);
            // Runs on the main thread, so the adapter's list can be replaced in place and redrawn.
            mEngagementList.clear();
            mEngagementList.addAll(driverEngagements);
            mEngagementAdapter.notifyDataSetChanged();
            cancel(true);
        }
    }

    /**
     * Orders engagements by order count from highest to lowest, e.g. counts 1, 3, 0 sort to 3, 1,
     * 0.
     */
    private class SortEngageDriverList implements Comparator<DriverEngagement> {

        @Override
        public int compare(DriverEngagement o1, DriverEngagement o2) {
            if (o2.getOrderCount() > o1.getOrderCount()) {
                return 1;
            }
            if (o2.getOrderCount() < o1.getOrderCount()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Position indexes mEngagementList; -1 clears the driver filter. Either way the list and
     * totals are re-filtered at once.
     */
    public void filterByDriver(int position) {
        if (position != -1) {
            mSelectedDriver = mEngagementList.get(position).getUid();
        } else {
            mSelectedDriver = "";
        }
        filterOrderList();
    }

    /**
     * Releases each presenter and stops the alert listener so no callback reaches this screen
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        logoutPresenter.onActivityDestroy();
        mPresenter.onActivityDestroy();
        userListPresenter.onActivityDestroy();
        realtimeNotificationPresenter.setUpdateListener(false);
        sendNotificationPresenter.onActivityDestroy();
    }
}
