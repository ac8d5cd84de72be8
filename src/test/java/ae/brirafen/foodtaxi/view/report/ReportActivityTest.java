/*
 * Tests the cash report screen for a driver and for a restaurant, its day and custom-range
 * filters, and the details screen opened from a group row. It also tests how both screens fail on
 * an unreadable order. Seven archived orders are written before each test, spread over two
 * restaurants, two drivers, today and the previous working day, with cash, online, credit card and
 * split payments. Pages are checked by searching the web view's text for totals, so the expected
 * strings below follow directly from the order amounts.
 */
package ae.brirafen.foodtaxi.view.report;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActivityTest extends ReportTestData {

    private String one, two, ali, sam;

    @Before
    public void orders() {
        one = user("one", "Restaurant", new RestaurantDetailsModel());
        two = user("two", "Restaurant", new RestaurantDetailsModel());
        ali = user("ali", "Driver", new DriverDetailsModel());
        sam = user("sam", "Driver", new DriverDetailsModel());
        // Of these orders, Rami's is built with 2 rather than 3 as its last argument and does not
        // appear in any total checked below.
        long today = workingDayNoon(0), yesterday = workingDayNoon(1);
        saveAndArchive(bill(order(one, ali, "Ali", "Sara", 1, today, 3), 101, 40, "Cash"),
                paid(order(one, ali, "Ali", "Omar", 2, today, 3), "INV7", "Cash", 30, "Online", 20),
                paid(order(two, ali, "Ali", "Huda", 5, today, 3), "INV8", "Credit Card", 25),
                paid(order(one, ali, "Ali", "Rami", 3, today, 2), "INV9", "Cash", 99),
                bill(order(one, sam, "Sam", "Lina", 1, today, 3), 102, 77, "Cash"),
                bill(order(two, ali, "Ali", "Nada", 4, yesterday, 3), 103, 60, "Online"),
                bill(order(one, sam, "Sam", "Zaid", 3, yesterday, 3), 104, 35, "Cash"));
    }

    private ReportActivity open(String uid, int groupBy) {
        signIn(uid);
        // The screen takes its user and grouping from the intent extras. Signing in first gives it
        // a session for the same uid.
        Intent intent = new Intent().putExtra("user_id", uid).putExtra("group_by", groupBy);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    /** Calls the group table's bridge and returns the page of the CashReportDetailsActivity it opens. */
    private String details(Activity activity, String uid, String driver, String rest) throws Exception {
        // Calls onClickItem on the page's JavaInterface bridge with the group's uid and two empty
        // strings, as the report page itself would.
        callBridge((WebView) activity.findViewById(R.id.web_view), "JavaInterface", "onClickItem", uid, "", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(driver, intent.getStringExtra("driver_id"));
        assertEquals(rest, intent.getStringExtra("rest_id"));
        Activity details = Robolectric.buildActivity(CashReportDetailsActivity.class, intent).setup().get();
        flush();
        // The details screen must also print successfully before its text is returned.
        assertTrue(print(details));
        return text((WebView) details.findViewById(R.id.web_view));
    }

    @Test
    public void driverReportSumsEachRestaurantsZonesAndOpensItsDeliveries() throws Exception {
        ReportActivity activity = open(ali, 23);
        String page = text((WebView) activity.findViewById(R.id.web_view));
        // Checks for "Rest " followed by the first four characters of each restaurant's uid, so
        // both restaurants Ali delivered for today appear as groups.
        assertTrue(page, page.contains("Rest " + one.substring(0, 4) + " ") && page.contains("Rest " + two.substring(0, 4) + " "));
        String total = page.substring(page.indexOf("Grand Total"));
        // Ali's counted orders today are in zones 1, 2 and 5, one each, giving 3 orders.
        assertTrue(total, total.contains("Orders 1 1 0 0 1 3 Sale 0.00 40.00 0.00 20.00 30.00 0.00"));
        // Zone totals are Sara 40 in zone 1, Omar 30 plus 20 in zone 2 and Huda 25 in zone 5, 115
        // in all. By method: Online 20, Cash 40 + 30 = 70, Credit Card 25. Rami's 99 in cash is
        // absent.
        assertTrue(total.contains("Total 40.00 50.00 0.00 0.00 25.00 115.00 Total Amount Online 20.00 Cash 70.00 Credit Card 25.00"));
        assertTrue(print(activity));

        // Restaurant one's details for Ali show Sara's bill, and Omar's split payment on a single
        // row. Huda's order (the other restaurant), Rami's (left out), Sam's 102 and yesterday's
        // 103 are absent.
        String rows = details(activity, one, ali, one);
        assertTrue(rows, rows.contains(" 101 40.0 Cash Sara 1 ") && rows.contains(" INV7 30.0, 20.0 Cash, Online Omar 2 "));
        assertFalse(rows.contains("INV8") || rows.contains("INV9") || rows.contains(" 102 ") || rows.contains(" 103 "));

        activity.findViewById(R.id.filter_btn).performClick();
        // After this filter, only yesterday's Nada order for restaurant two remains for Ali: 60
        // online.
        chooseItem(1); // Yesterday
        page = text((WebView) activity.findViewById(R.id.web_view));
        assertTrue(page.contains("Total Amount Online 60.00 Cash 0.00 Credit Card 0.00"));
        assertFalse(page.contains("Rest " + one.substring(0, 4)));
    }

    @Test
    public void restaurantReportGroupsByDriverOverACustomRange() throws Exception {
        ReportActivity activity = open(one, 24);
        String page = text((WebView) activity.findViewById(R.id.web_view));
        // Restaurant one today has Sara 40 cash and Omar 30 cash plus 20 online with Ali, and Lina
        // 77 cash with Sam. That gives Cash 40 + 30 + 77 = 147 and Online 20.
        assertTrue(page.contains(" Ali ") && page.contains("Total Amount Online 20.00 Cash 147.00 Credit Card 0.00"));

        activity.findViewById(R.id.filter_btn).performClick();
        chooseItem(2); // Custom Date, from yesterday to yesterday
        // The two date picks set both ends of the range to the previous working day.
        pickDate(workingDayNoon(1));
        pickDate(workingDayNoon(1));
        page = text((WebView) activity.findViewById(R.id.web_view));
        assertFalse(page.contains(" Ali "));
        // Only Zaid's 35 cash order with Sam falls on that day for restaurant one.
        assertTrue(page.contains("Total Amount Online 0.00 Cash 35.00 Credit Card 0.00"));

        // The range carries into the details screen: Sam's 104 from yesterday is shown, and
        // today's 102 is not.
        String rows = details(activity, sam, sam, one);
        assertTrue(rows, rows.contains(" 104 35.0 Cash Zaid 3 ") && !rows.contains(" 102 "));
    }

    @Test
    public void anOrderThatCannotBeReadFailsTheReportsInsteadOfShowingThemEmpty() {
        long today = workingDayNoon(0);
        String month = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(today);
        // The same order goes both to the restaurant's order path and to the monthly archive keyed
        // by MMyyyy, so both reads meet it.
        for (String path : new String[]{"AllOrders/" + one + "/bad", "RESERVEDORDERS/" + month + "/" + one + "/9"}) {
            db(path).setValue(bill(order(one, ali, "Ali", "Badr", 1, today, 3), 105, 10, "Cash"));
            db(path + "/bill_no").setValue("INV10"); // a bill number with letters
        }
        ReportActivity activity = open(ali, 23);
        // One bad order leaves the page blank with an error toast instead of showing a partial
        // report, and the refresh spinner is stopped.
        assertEquals("", text((WebView) activity.findViewById(R.id.web_view)));
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());

        // The details screen is opened directly, without the report, using the driver, the
        // restaurant and a one-day range starting now.
        Intent intent = new Intent().putExtra("driver_id", ali).putExtra("rest_id", one)
                .putExtra("from_date", System.currentTimeMillis()).putExtra("to_date", System.currentTimeMillis() + 86400000L);
        Activity details = Robolectric.buildActivity(CashReportDetailsActivity.class, intent).setup().get();
        flush();
        assertEquals("", text((WebView) details.findViewById(R.id.web_view)));
        assertEquals("Unable to get data from server.", ShadowToast.getTextOfLatestToast());
    }
}
