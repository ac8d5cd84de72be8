/*
 * Tests that PrintOrderActivity fills its WebView page from an order in AllOrders and from one
 * archived under RESERVEDORDERS. It opens the screen with the four extras the history list puts,
 * then checks the page text and that printing succeeds. The paid order shows its two methods and
 * their sum. The archived one shows its bill number and a single amount.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class PrintOrderActivityTest extends ReportTestData {

    /** Opens the order with the extras that the history list (OrdersListActivity's adapter) puts. */
    private PrintOrderActivity open(Order order, String key) {
        // order_key is the order's id for a live order, or its index such as "0" for an archived
        // one.
        Intent intent = new Intent().putExtra("order_id", order.getOrder_id())
                .putExtra("rest_id", order.getRestaurant_info().getUid())
                .putExtra("order_key", key)
                .putExtra("order_date", order.getOrder_creation_date());
        PrintOrderActivity activity = Robolectric.buildActivity(PrintOrderActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    @Test
    public void theOrderIsFilledIntoThePrintPageInBothForms() {
        String rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        String ali = user("ali", "Driver", new DriverDetailsModel());
        long now = System.currentTimeMillis();
        // Amounts 30 and 20 are expected on the page as "30.0 + 20.0, Total = 50.0", and the
        // methods as "Cash, Online".
        Order paid = paid(order(rest, ali, "Ali", "Omar", 2, monthDayNoon(now, 0, 1), 3), "INV7", "Cash", 30, "Online", 20);
        // Bill 101 with cost 40 paid in Cash. It is dated a month away from the paid order and is
        // stored in the archive by saveAndArchive.
        Order archived = bill(order(rest, ali, "Ali", "Sara", 1, monthDayNoon(now, 1, 15), 3), 101, 40, "Cash");
        saveAndArchive(paid, archived);

        PrintOrderActivity activity = open(paid, paid.getOrder_id());
        String page = text((WebView) activity.findViewById(R.id.web_view));
        assertTrue(page, page.contains(" Delivered -- Cancelled -- Cancel Reason -- Driver Ali Driver Mobile Bill No INV7 "
                + "Amount 30.0 + 20.0, Total = 50.0 Payment Method Cash, Online Customer Omar Contact Address Zone# 2 Area2, "));
        // print comes from ReportTestData and must report success for this page.
        assertTrue(print(activity));

        page = text((WebView) open(archived, "0").findViewById(R.id.web_view)); // RESERVEDORDERS/<MMyyyy>/<rest>/0
        assertTrue(page, page.contains(" Bill No 101 Amount 40.0, Total = 40.0 Payment Method Cash Customer Sara "));
    }
}
