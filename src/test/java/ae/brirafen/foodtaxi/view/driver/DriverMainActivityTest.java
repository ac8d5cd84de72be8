/*
 * Tests the driver's two-tab main screen. Its pages are fragments tagged "0" (in process, fed from
 * RealtimeUpdates) and "1" (delivered, fed from today's OrdersBackup node). Helpers find a page's
 * list or status text by tag, and list() measures and lays out the RecyclerView so its rows exist
 * as children. The tests cover which orders each page shows and what a row click starts. They also
 * check that recreating the screen keeps the delivered tab with its listener on the new page.
 * Finally, an unreadable record must show a failure status while already listed orders stay.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.UserModel;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverMainActivityTest extends DriverTestData {

    private static RecyclerView list(DriverMainActivity activity, String page) {
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag(page).getView()
                .findViewById(R.id.recycler_list_view);
        // A RecyclerView has no child rows until it is measured and laid out; 2000 px of height
        // leaves room for every seeded row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private static String customer(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.customer_name_tv)).getText().toString();
    }

    // TodayOrdersPresenterImpl reads OrdersBackup/<MMyyyy>/<ddMM>/<restUid>/<orderId>
    private static String today() {
        // Both formats use one Date, so month and day cannot come from different moments around
        // midnight; MMyyyy gives month then four-digit year, ddMM gives day then month.
        Date now = new Date();
        return "OrdersBackup/" + new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(now) + "/"
                + new SimpleDateFormat("ddMM", Locale.ENGLISH).format(now) + "/";
    }

    private static String status(DriverMainActivity activity, String page) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag(page).getView()
                .findViewById(R.id.status_tv)).getText().toString();
    }

    @Test
    public void inProcessAndDeliveredPagesListTheDriversOrdersAndOpenThem() {
        UserModel me = signedInDriver("driver", 1, false);
        long now = System.currentTimeMillis();
        // RealtimeUpdatePresenterImpl reads RealtimeUpdates/<orderId>
        db("RealtimeUpdates/p1").setValue(order("rest1", "p1", now - 60000, 0, "", 1));
        db("RealtimeUpdates/a1").setValue(order("rest1", "a1", now - 30000, 1, me.getuId(), 1));
        db("RealtimeUpdates/x1").setValue(order("rest1", "x1", now, 1, "someoneElse", 1));
        // Delivered orders sit under restaurant rest2 in today's node; d2 belongs to another
        // driver and must not show.
        String day = today() + "rest2/";
        db(day + "d1").setValue(order("rest2", "d1", now, 3, me.getuId(), 1));
        db(day + "d2").setValue(order("rest2", "d2", now, 3, "someoneElse", 1));

        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        flush();
        RecyclerView inProcess = list(activity, "0");
        // p1 and a1 show but x1, assigned to someone else, does not; a1, the newer, comes before
        // p1.
        assertEquals(2, inProcess.getAdapter().getItemCount());
        assertEquals("Customer a1", customer(inProcess, 0));
        assertEquals("Customer p1", customer(inProcess, 1));
        // Only the unassigned p1 raises a new-order notification, and its tap intent must be
        // immutable.
        assertEquals(Collections.singletonList("New order from Rest rest1"), notificationTitles());
        assertTrue(shadowOf(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent).isImmutable());
        // Row 1 is p1, so the started detail carries p1 and rest1.
        inProcess.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p1", open.getStringExtra("order_id"));
        assertEquals("rest1", open.getStringExtra("restaurant_id"));

        ((BottomNavigationView) activity.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_my_orders);
        flush();
        RecyclerView delivered = list(activity, "1");
        // The delivered page must be visible after the tab switch, not merely created.
        assertEquals(View.VISIBLE, activity.getSupportFragmentManager().findFragmentByTag("1").getView().getVisibility());
        assertEquals(1, delivered.getAdapter().getItemCount());
        assertEquals("Customer d1", customer(delivered, 0));
        delivered.getChildAt(0).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals("d1", open.getStringExtra("order_id"));
        assertEquals("rest2", open.getStringExtra("restaurant_id"));
    }

    @Test
    public void aRecreatedScreenKeepsTheDeliveredTabAndListensOnlyThroughItsNewPage() {
        UserModel me = signedInDriver("driver", 1, false);
        // One delivered order is seeded so the delivered page has something to lose later.
        db(today() + "rest2/d1").setValue(order("rest2", "d1", System.currentTimeMillis(), 3, me.getuId(), 1));
        ActivityController<DriverMainActivity> controller = Robolectric.buildActivity(DriverMainActivity.class).setup();
        flush();
        ((BottomNavigationView) controller.get().findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_my_orders);
        flush();
        // recreate() rebuilds the activity from saved state, so every lookup after this goes
        // through controller.get(), the new instance.
        controller.recreate();
        flush();

        DriverMainActivity activity = controller.get();
        // Page 0 hidden, page 1 shown, the nav selection and the title together show the saved tab
        // was restored rather than reset to the first.
        assertEquals(View.GONE, activity.getSupportFragmentManager().findFragmentByTag("0").getView().getVisibility());
        assertEquals(View.VISIBLE, activity.getSupportFragmentManager().findFragmentByTag("1").getView().getVisibility());
        assertEquals(R.id.nav_my_orders, ((BottomNavigationView) activity.findViewById(R.id.navigation_view)).getSelectedItemId());
        assertEquals("Delivered orders", text(activity, R.id.activity_title_tv));
        // Removing the only order after recreation must update the recreated page's status text,
        // showing its listener is attached to the new page.
        db(today() + "rest2/d1").setValue(null);
        flush();
        assertEquals("No orders found", status(activity, "1"));
    }

    @Test
    public void anOrderThatCannotBeReadShowsTheFailureAndKeepsTheList() {
        UserModel me = signedInDriver("driver", 1, false);
        db("RealtimeUpdates/p1").setValue(order("rest1", "p1", System.currentTimeMillis(), 0, "", 1));
        db(today() + "rest2/d1").setValue(order("rest2", "d1", System.currentTimeMillis(), 3, me.getuId(), 1));
        DriverMainActivity activity = Robolectric.buildActivity(DriverMainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_my_orders);
        flush();

        // a record whose status is not a number
        db("RealtimeUpdates/x1/order_status").setValue("accepted");
        db(today() + "rest2/x2/order_status").setValue("delivered");
        flush();
        // Each page shows the failure text yet keeps its one earlier order, so a failed read does
        // not clear the adapter.
        assertEquals("Failed: CAN'T GET ORDER LIST", status(activity, "0"));
        assertEquals(1, list(activity, "0").getAdapter().getItemCount());
        assertEquals("Failed: CAN'T GET ORDER LIST", status(activity, "1"));
        assertEquals(1, list(activity, "1").getAdapter().getItemCount());
    }
}
