/*
 * Hosts the driver's two order tabs, in-process orders and delivered orders, switches between them
 * from a bottom navigation bar, and shows an alert banner above them. The selected tab index is
 * kept in currentFragment and saved across recreation. Each tab's fragment is added once, with its
 * index as tag, and afterwards only hidden or shown. An alert presenter created in onCreate
 * fetches the banner, which comes back through onGetAlertNotificationSuccessful, and its update
 * listener is switched off in onDestroy.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationContract;
import ae.brirafen.foodtaxi.presenter.notification.AlertNotificationPresenterImpl;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class DriverMainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, AlertNotificationContract.NotificationView {

    /**
     * Inner menu view of the navigation bar, taken as its first child in initViews;
     * onSetNotificationBadge indexes its children, one per navigation item.
     */
    private BottomNavigationMenuView menuView;
    private TextView notificationTv;
    private TextView titleTv;
    /**
     * Tab index, where 0 is in-process orders and 1 is delivered orders; it also serves as the
     * fragment tag, "0" or "1".
     */
    private int currentFragment = 0;
    /**
     * Tab shown before the last switch, so setFragment can hide it; it is not saved, so after
     * recreation it starts at 0.
     */
    private int previousFragment = 0;
    private AlertNotificationContract.Presenter alertPresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_main);
        alertPresenter = new AlertNotificationPresenterImpl(this);
        // After recreation, for example a rotation, the fragment manager has already restored the
        // tagged fragments, so setFragment finds them and reuses them instead of adding new ones.
        if (savedInstanceState != null) currentFragment = savedInstanceState.getInt("current_fragment");
        initViews();
        setFragment();
        // Only tab 1 has its title set here; tab 0's title is not touched at startup.
        if (currentFragment == 1) titleTv.setText(getString(R.string.delivered_orders));
        alertPresenter.getNotification();
    }
    private void initViews() {
        notificationTv = findViewById(R.id.notification_tv);
        titleTv = findViewById(R.id.activity_title_tv);
        BottomNavigationView navigationView = findViewById(R.id.navigation_view);
        navigationView.setOnNavigationItemSelectedListener(this);
        menuView = (BottomNavigationMenuView) navigationView.getChildAt(0);
    }

    /**
     * Builds one transaction that looks up both tabs by tag, adds the current tab on first use,
     * hides the previous tab and shows the current one, then records the current tab as previous.
     * For example, the first switch from 0 to 1 adds DeliveredOrdersPage under tag "1", hides "0"
     * and shows "1".
     */
    private void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment cFragment = fm.findFragmentByTag(String.valueOf(currentFragment));
        Fragment pFragment = fm.findFragmentByTag(String.valueOf(previousFragment));
        if (cFragment == null) {
            switch (currentFragment) {
                case 0:
                    cFragment = new InProcessOrdersPage();
                    transaction.add(R.id.fragment_container, cFragment, String.valueOf(currentFragment));
                    transaction.hide(cFragment);
                    break;
                case 1:
                    cFragment = new DeliveredOrdersPage();
                    transaction.add(R.id.fragment_container, cFragment, String.valueOf(currentFragment));
                    transaction.hide(cFragment);
                    break;
            }
        } else {
            transaction.hide(cFragment);
        }
        // When current and previous are the same tab, this hide is followed by the show below, so
        // that fragment still ends up visible.
        if (pFragment != null) transaction.hide(pFragment);
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        transaction.show(cFragment);
        transaction.commit();
        previousFragment = currentFragment;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_bucket:
                if (currentFragment != 0) {
                    currentFragment = 0;
                    setFragment();
                    titleTv.setText(getString(R.string.scheduled_orders));
                }
                break;
            case R.id.nav_my_orders:
                if (currentFragment != 1) {
                    currentFragment = 1;
                    setFragment();
                    titleTv.setText(getString(R.string.delivered_orders));
                }
                break;
        }
        return true;
    }
    /**
     * childIndex is the item's position in menuView. Any view at index 2 of the item is treated as
     * an earlier badge and removed first, so a value of zero or less only clears it. For example,
     * a value of 5 inflates nav_badge showing "5".
     */
    public void onSetNotificationBadge(int childIndex, int value) {
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(childIndex);
        if (itemView.getChildCount() > 2) itemView.removeViewAt(2);
        if(value > 0) {
            View notificationBadge = LayoutInflater.from(this).inflate(R.layout.nav_badge, menuView, false);
            TextView tv = notificationBadge.findViewById(R.id.tv);
            tv.setText(String.valueOf(value));
            itemView.addView(notificationBadge);
        }
    }

    @Override
    public void onGetAlertNotificationSuccessful(Notification notification) {
        notificationTv.setText(notification.getMessage());
        notificationTv.setSelected(true);
        // The notification's own flag decides visibility; the message is set even when the banner
        // stays hidden.
        if(notification.isVisible()) {
            notificationTv.setVisibility(View.VISIBLE);
        }else {
            notificationTv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onCreate.
        outState.putInt("current_fragment", currentFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Turns off the alert presenter's update listener when the activity is destroyed.
        alertPresenter.setUpdateListener(false);
    }
}
