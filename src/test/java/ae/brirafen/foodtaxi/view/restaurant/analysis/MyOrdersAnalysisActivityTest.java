/*
 * Tests the restaurant's order analysis screen against four archived orders: three from today in
 * zones 1 to 3, and one from last month in zone 4. Before each test the restaurant is signed in
 * and the activity is opened with its id in rest_id. choose() taps a filter button and picks an
 * item from the list it opens. tap() finds a bill among the visible rows, follows the intent that
 * row starts into RestaurantPrintOrderActivity, and returns the printed page as text.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantPrintOrderActivity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersAnalysisActivityTest extends ReportTestData {

    private MyOrdersAnalysisActivity activity;
    private String rest, ali;

    @Before
    public void openWithOrders() {
        rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        ali = user("ali", "Driver", new DriverDetailsModel());
        long today = workingDayNoon(0);
        // Omar's order is paid in two parts, 30 Cash and 20 Online, so it counts as one order of
        // 50.0 and prints both methods. Noor's order has status 1, and Zaid's is dated the 15th of
        // last month, so both are left out of the default view.
        saveAndArchive(bill(order(rest, ali, "Ali", "Sara", 1, today, 3), 101, 40, "Cash"),
                paid(order(rest, ali, "Ali", "Omar", 2, today + 60000, 3), "INV7", "Cash", 30, "Online", 20),
                paid(order(rest, ali, "Ali", "Noor", 3, today + 120000, 1), "INV9", "Online", 15),
                bill(order(rest, ali, "Ali", "Zaid", 4, monthDayNoon(today, 1, 15), 3), 201, 55, "Cash"));
        signIn(rest);
        activity = Robolectric.buildActivity(MyOrdersAnalysisActivity.class, new Intent().putExtra("rest_id", rest)).setup().get();
        flush();
    }

    private String text(int id) {
        return text(activity, id);
    }

    private void choose(int button, int which) {
        activity.findViewById(button).performClick();
        chooseItem(which);
    }

    /** Taps the list item of the bill; returns the text of the RestaurantPrintOrderActivity it opens. */
    private String tap(String bill) {
        RecyclerView list = list(activity, R.id.recycler_list_view);
        // Only rows that are currently laid out as children are searched. The click goes to
        // item_view inside the row whose bill_no_tv matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (bill.equals(((TextView) list.getChildAt(i).findViewById(R.id.bill_no_tv)).getText().toString())) {
                list.getChildAt(i).findViewById(R.id.item_view).performClick();
            }
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RestaurantPrintOrderActivity print = Robolectric.buildActivity(RestaurantPrintOrderActivity.class, intent).setup().get();
        flush();
        // Printing must succeed before the web view's text is returned to the caller.
        assertTrue(print(print));
        return text((WebView) print.findViewById(R.id.web_view));
    }

    @Test
    public void todaysDeliveriesPerZoneAndTheTappedOrderPrints() {
        // By default only today's orders with status 3 count: Sara's 40.0 in zone 1 and Omar's
        // 50.0 in zone 2, which sum to 2 orders and 90.0.
        assertEquals("1 40.0 1 50.0", text(R.id.zone_1_order_tv) + " " + text(R.id.zone_1_sale_tv) + " " + text(R.id.zone_2_order_tv) + " " + text(R.id.zone_2_sale_tv));
        assertEquals("2 90.0", text(R.id.total_orders_tv) + " " + text(R.id.total_sale_tv));
        choose(R.id.status_filter_btn, 0); // All
        // Choosing All adds Noor's 15.0, giving 3 orders and 40 + 50 + 15 = 105.0.
        assertEquals("3 105.0", text(R.id.total_orders_tv) + " " + text(R.id.total_sale_tv));

        String page = tap("INV7");
        assertTrue(page, page.contains(" Driver Ali ") && page.contains(" Bill No INV7 Amount 50.0 Payment Method Cash, Online Customer Omar "));
    }

    @Test
    public void thisMonthStartsOnTheFirstAndLastMonthsOrdersOpenFromTheArchive() {
        choose(R.id.date_range_btn, 3); // This month
        // Today's two status-3 orders also fall in this month, so the totals equal the Today
        // figures.
        assertEquals("2 90.0", text(R.id.total_orders_tv) + " " + text(R.id.total_sale_tv));

        choose(R.id.date_range_btn, 4); // Last month: RESERVEDORDERS/<MMyyyy>/<rest>/<index>
        // Only Zaid's zone 4 order of 55.0 falls in last month. Tapping its bill must open it even
        // though it comes from the archive.
        assertEquals("1 55.0", text(R.id.zone_4_order_tv) + " " + text(R.id.total_sale_tv));
        String page = tap("201");
        assertTrue(page, page.contains(" Bill No 201 Amount 55.0 Payment Method Cash Customer Zaid "));
    }

    @Test
    public void aCancelReasonPrintsAsWritten() {
        Order order = paid(order(rest, ali, "Ali", "Huda", 1, workingDayNoon(0), 1), "INV5", "Cash", 10);
        order.setCancelled(true);
        // The reason is printed exactly as stored, right before the driver line.
        order.setCancel_reason("The driver found no name at the address");
        saveAndArchive(order);
        choose(R.id.status_filter_btn, 0); // All
        String page = tap("INV5");
        assertTrue(page, page.contains(" Cancel Reason The driver found no name at the address Driver Ali "));
    }

    @Test
    public void laterChangesKeepTheShownRangeAndAnUnreadableOrderFailsTheLoad() {
        choose(R.id.date_range_btn, 4); // Last month
        choose(R.id.date_range_btn, 0); // Today again: the archive is no longer listened to
        // This order is added to last month after the view has switched back to Today, so the
        // totals stay at 2 and 90.0.
        saveAndArchive(bill(order(rest, ali, "Ali", "Omar", 2, monthDayNoon(workingDayNoon(0), 1, 20), 3), 202, 20, "Cash"));
        assertEquals("2 90.0", text(R.id.total_orders_tv) + " " + text(R.id.total_sale_tv));

        // A creation date stored as the text "today" makes the reload fail with the toast, while
        // the totals already shown stay unchanged.
        db("AllOrders/" + rest + "/broken/order_creation_date").setValue("today");
        flush();
        assertEquals("2 90.0", text(R.id.total_orders_tv) + " " + text(R.id.total_sale_tv));
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
    }
}
