/*
 * Checks that the supervisor's monthly report counts each driver's orders from this month. Orders
 * are saved and archived from the first day of the current month. The report screen is then
 * opened, its reads are flushed, and the web view's text is searched for the per-driver table.
 */
package ae.brirafen.foodtaxi.view.driver.supervisor;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class ReportForSupervisorActivityTest extends ReportTestData {

    @Test
    public void thisMonthsDeliveredOrdersPerDriver() {
        String rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        String ali = user("ali", "Driver", new DriverDetailsModel());
        String sam = user("sam", "Driver", new DriverDetailsModel());
        long first = monthDayNoon(System.currentTimeMillis(), 0, 1); // the screen counts from the 1st, 05:00
        // The cancelled flag is set after the bill is built, so this order is complete in every
        // other way and only the flag can keep it out of the count.
        Order cancelled = bill(order(rest, ali, "Ali", "Rami", 1, first, 3), 103, 9, "Cash");
        cancelled.setCancelled(true);
        saveAndArchive(bill(order(rest, ali, "Ali", "Sara", 1, first, 3), 101, 40, "Cash"),
                paid(order(rest, ali, "Ali", "Omar", 2, first, 3), "INV7", "Online", 20),
                paid(order(rest, sam, "Sam", "Huda", 5, first, 3), "INV8", "Cash", 25),
                paid(order(rest, sam, "Sam", "Noor", 3, first, 2), "INV9", "Cash", 15),
                cancelled);

        ReportForSupervisorActivity activity = Robolectric.buildActivity(ReportForSupervisorActivity.class).setup().get();
        flush();
        String page = text((WebView) activity.findViewById(R.id.web_view));
        // Ali has Sara and Omar (2) and Sam has Huda (1), for a total of 3. Noor's order, built
        // with 2 rather than 3 as its last argument, is not counted, and neither is the cancelled
        // order.
        assertTrue(page, page.contains("Total Orders: 3 No. Driver Orders 1 Ali 2 2 Sam 1 Total 3 "));
    }
}
