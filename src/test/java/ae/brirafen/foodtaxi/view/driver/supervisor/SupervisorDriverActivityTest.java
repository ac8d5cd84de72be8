/*
 * Walks a supervisor through the day's order tracking. The drawer's tracking item in the driver
 * home screen opens the tracking screen, which lists today's orders newest first, a strip of
 * drivers with their active order counts, and status and zone filters. Orders are written through
 * placed, so each order's creation minute also sets its bill number. Rows are read back from the
 * list's attached child views as text. Each step clicks a view and flushes before reading, so
 * database reads finish before the list is checked.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.admin.AdminOrderDetailActivity;
import ae.brirafen.foodtaxi.view.driver.DriverHomeActivity;
import ae.brirafen.foodtaxi.view.driver.DriverTestData;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SupervisorDriverActivityTest extends DriverTestData {

    /** Each order row as "restaurant bill-no zone". */
    private static List<String> rows(SupervisorDriverActivity activity) {
        // Only child views the RecyclerView has laid out are read, so the result holds the rows on
        // screen rather than every adapter item.
        RecyclerView list = list(activity, R.id.recycler_list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.rest_name_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.bill_no_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.zone_tv)).getText());
        }
        return rows;
    }

    private static Order placed(String restUid, String orderId, int minutes, int status, String driverUid, int zone) {
        // The minutes offset spaces the orders one minute apart after today's noon, which fixes
        // their order on screen. City 1 matches the signed-in supervisor's city.
        Order order = order(restUid, orderId, workingDayNoon(0) + minutes * 60000L, status, driverUid, 1);
        order.getCustomer_info().getZone().setZone_no(zone);
        // The invoice is "10" plus the minutes, so minute 3 gives bill number 103 and each row can
        // be told apart by its bill number.
        order.getPayment_details().setInvoice_no("10" + minutes);
        return save(order);
    }

    @Test
    public void supervisorTracksTheDaysOrdersByStatusZoneAndDriver() {
        String a = user("a", "Driver", new DriverDetailsModel());
        String b = user("b", "Driver", new DriverDetailsModel());
        user("c", "Driver", new DriverDetailsModel());
        // Four drivers exist in all: a, b, c and the supervisor. The strip count of 4 below relies
        // on this.
        signedInDriver("sup", 1, true);
        placed("rest1", "o1", 1, 0, "", 2);
        placed("rest1", "o2", 2, 1, a, 2);
        placed("rest2", "o3", 3, 2, a, 3);
        placed("rest2", "o4", 4, 1, b, 3);
        placed("rest2", "o5", 5, 3, b, 2);
        // An order from the previous working day, saved to check that it is kept out of today's
        // list.
        save(order("rest1", "old", workingDayNoon(1), 0, "", 1));

        // the drawer's tracking item, shown to supervisors only
        DriverHomeActivity home = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        flush();
        assertEquals(View.VISIBLE, home.findViewById(R.id.tracking_btn).getVisibility());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.menu_btn).performClick();
        slide(drawer);
        home.findViewById(R.id.tracking_btn).performClick();
        slide(drawer);
        Intent tracking = shadowOf(home).getNextStartedActivity();
        assertEquals(SupervisorDriverActivity.class.getName(), tracking.getComponent().getClassName());

        SupervisorDriverActivity activity = Robolectric.buildActivity(SupervisorDriverActivity.class, tracking).setup().get();
        flush();
        // Newest first, from o5 (minute 5, bill 105) down to o1 (bill 101). o1 has no driver and
        // is still listed, while the previous day's order is not.
        assertEquals(Arrays.asList("Rest rest2 105 # 2", "Rest rest2 104 # 3", "Rest rest2 103 # 3",
                "Rest rest1 102 # 2", "Rest rest1 101 # 2"), rows(activity));

        // driver strip: a (2 active orders), b (1), then the drivers without active orders
        RecyclerView strip = list(activity, R.id.driver_list_view);
        assertEquals(4, strip.getAdapter().getItemCount());
        // a holds o2 (status 1) and o3 (status 2), so its count is 2. b holds o4 (status 1) and o5
        // (status 3), so its count is 1, which shows that status 3 is not counted as active.
        assertEquals("2", ((TextView) strip.getChildAt(0).findViewById(R.id.orders_tv)).getText().toString());
        assertEquals("1", ((TextView) strip.getChildAt(1).findViewById(R.id.orders_tv)).getText().toString());
        // a profile change (here b's phone number) brings the users list again
        db("UsersProfile/" + b + "/contactNumber").setValue("0509999999");
        flush();
        // The strip is read again after the flush, because the profile change reloads it.
        strip = list(activity, R.id.driver_list_view);
        assertEquals(4, strip.getAdapter().getItemCount());
        // Clicking b keeps only b's orders, o5 and o4.
        strip.getChildAt(1).performClick();
        flush();
        assertEquals(Arrays.asList("Rest rest2 105 # 2", "Rest rest2 104 # 3"), rows(activity));
        // Clicking the same driver a second time removes the driver filter, and all five rows
        // return.
        list(activity, R.id.driver_list_view).getChildAt(1).performClick();
        flush();
        assertEquals(5, rows(activity).size());

        activity.findViewById(R.id.filter_btn).performClick();
        chooseItem(1);   // Accepted
        pressOk();
        // Status item 1 keeps the status 1 orders, o4 and o2.
        assertEquals(Arrays.asList("Rest rest2 104 # 3", "Rest rest1 102 # 2"), rows(activity));
        activity.findViewById(R.id.filter_by_zone_btn).performClick();
        chooseItem(3);   // Zone 3
        pressOk();
        // The zone filter applies on top of the status filter: of o4 and o2, only o4 is in zone 3.
        assertEquals(Arrays.asList("Rest rest2 104 # 3"), rows(activity));

        list(activity, R.id.recycler_list_view).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o4", detail.getStringExtra("order_id"));
        assertEquals("rest2", detail.getStringExtra("rest_id"));
        // The detail screen receives the order id, its restaurant and its creation time, here noon
        // plus 4 minutes.
        assertEquals(workingDayNoon(0) + 4 * 60000L, detail.getLongExtra("order_date", 0));
    }
}
