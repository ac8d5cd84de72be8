/*
 * Tests the restaurant report screen, which renders its figures into a WebView that the tests read
 * as text. Each test creates the users and archives its own orders first. open() then signs the
 * restaurant in and starts the activity, so all data must be written before it is called. The
 * tests cover the per-status table and order rows, the status and month filters with a date range,
 * a clock just after midnight, and a load that fails on an unreadable order.
 */
package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyReportActivityTest extends ReportTestData {

    private String rest, ali;

    private void users() {
        rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        ali = user("ali", "Driver", new DriverDetailsModel());
    }

    private MyReportActivity open() {
        signIn(rest);
        MyReportActivity activity = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        flush();
        return activity;
    }

    @Test
    public void todaysOrdersByStatusAndLastMonthsDateRangePrint() {
        users();
        long today = workingDayNoon(0), now = System.currentTimeMillis();
        saveAndArchive(bill(order(rest, ali, "Ali", "Sara", 1, today, 3), 101, 40, "Cash"),
                paid(order(rest, ali, "Ali", "Omar", 2, today, 3), "INV7", "Cash", 30, "Online", 20),
                paid(order(rest, ali, "Ali", "Noor", 3, today, 1), "INV9", "Online", 15),
                bill(order(rest, ali, "Ali", "Zaid", 4, monthDayNoon(now, 1, 15), 3), 201, 55, "Cash"),
                bill(order(rest, ali, "Ali", "Huda", 4, monthDayNoon(now, 1, 16), 3), 202, 66, "Cash"));
        MyReportActivity activity = open();
        WebView webView = activity.findViewById(R.id.web_view);
        String page = text(webView);
        // The Orders row gives one count per status column and then the total. The Sale row sums
        // the same way: 40 + 50 + 15 = 105.0.
        assertTrue(page, page.contains(" Orders 1 1 1 0 0 3 Sale 40.0 50.0 15.0 0.0 0.0 105.0 "));
        // In the order rows, customer names appear in upper case, and Omar's two payments show as
        // one amount of 50.0.
        assertTrue(page.contains(" INV7 OMAR 2 50.0 ") && page.contains(" 101 SARA 1 40.0 "));

        activity.findViewById(R.id.status_filter_btn).performClick();
        chooseItem(1); // Delivered
        page = text(webView);
        // With Delivered chosen, Noor's 15.0 drops out, so the total becomes 40 + 50 = 90.0.
        assertTrue(page, page.contains("Status: Delivered") && page.contains(" Sale 40.0 50.0 0.0 0.0 0.0 90.0 "));
        assertTrue(print(activity));

        activity.findViewById(R.id.month_btn).performClick();
        chooseItem(1); // Last month, then its 15th as the date range
        activity.findViewById(R.id.date_range_btn).performClick();
        // The same day is picked as both start and end, so only order 201 from the 15th is listed,
        // and 202 from the 16th is not.
        pickDate(monthDayNoon(now, 1, 15));
        pickDate(monthDayNoon(now, 1, 15));
        page = text(webView);
        assertTrue(page, page.contains(" 201 ZAID 4 55.0 ") && !page.contains(" 202 "));
    }

    @Test
    public void from0To3TheReportStillShowsTheWorkingDayBefore() {
        TimeZone saved = TimeZone.getDefault();
        // The offset makes local time 01:xx: at 22:00 UTC, (25 - 22) % 24 = 3, and 22 + 3 wraps to
        // 01. Values above 14 are used as negative offsets (for example 15 becomes -9), keeping
        // the zone within -9..+14.
        int offset = (25 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24; // local time 01:xx
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset > 14 ? offset - 24 : offset)));
        try {
            users();
            saveAndArchive(bill(order(rest, ali, "Ali", "Sara", 1, workingDayNoon(0), 3), 101, 40, "Cash"));
            String page = text((WebView) open().findViewById(R.id.web_view));
            // An order stamped workingDayNoon(0) must still appear when the report opens at 01:xx,
            // as one order in the first column.
            assertTrue(page, page.contains(" Orders 1 0 0 0 0 1 ") && page.contains(" 101 SARA 1 40.0 "));
        } finally {
            // The default zone is restored in finally, so later tests run in the zone they started
            // with.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void anOrderThatCannotBeReadShowsNoEmptyReport() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // tasks run in line: what fails in one reaches the screen
        users();
        saveAndArchive(bill(order(rest, ali, "Ali", "Sara", 1, workingDayNoon(0), 3), 101, 40, "Cash"));
        db("AllOrders/" + rest + "/broken/order_creation_date").setValue("today");
        String page = text((WebView) open().findViewById(R.id.web_view));
        // After the failed load, the report must not fall back to an all-zero table; the toast
        // reports the failure instead.
        assertFalse(page, page.contains(" Orders 0 0 0 0 0 0 "));
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
    }
}
