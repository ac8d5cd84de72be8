package ae.brirafen.foodtaxi.view.restaurant.analysis;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.ReportTestData;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DailyCashReportActivityTest extends ReportTestData {

    @Test
    public void cashPerDriverSortsAndOpensTheDriversCashOrders() throws Exception {
        String rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        String antonio = user("antonio", "Driver", new DriverDetailsModel());
        String mats = user("mats", "Driver", new DriverDetailsModel());
        long today = workingDayNoon(0);
        // Only Cash and Credit Card amounts count: INV7 adds its 30 cash but not the 20 online,
        // 105 and INV9 are online only, and Zaid's order falls on another working day.
        saveAndArchive(bill(order(rest, antonio, "Antonio", "Sara", 1, today, 3), 101, 40, "Cash"),
                paid(order(rest, antonio, "Antonio", "Omar", 2, today + 60000, 3), "INV7", "Cash", 30, "Online", 20),
                bill(order(rest, antonio, "Antonio", "Rami", 1, today, 3), 105, 50, "Online"),
                paid(order(rest, mats, "Mats", "Huda", 5, today, 3), "INV8", "Credit Card", 125),
                paid(order(rest, mats, "Mats", "Noor", 3, today, 3), "INV9", "Online", 15),
                bill(order(rest, mats, "Mats", "Zaid", 2, workingDayNoon(1), 3), 106, 9, "Cash"));
        signIn(rest);

        DailyCashReportActivity activity = Robolectric.buildActivity(DailyCashReportActivity.class,
                new Intent().putExtra("rest_id", rest)).setup().get();
        flush();
        WebView webView = activity.findViewById(R.id.web_view);
        String page = text(webView);
        // Zones 1 to 5, then the total: Antonio has 40 in zone 1 and 30 in zone 2, 70 in all.
        assertTrue(page, page.contains(" Antonio Zone 1 2 3 4 5 Total Orders 1 1 0 0 0 2 Sale 40.0 30.0 0.0 0.0 0.0 70.0 "));
        assertTrue(page.contains(" Mats Zone 1 2 3 4 5 Total Orders 0 0 0 0 1 1 Sale 0.0 0.0 0.0 0.0 125.0 125.0 "));
        // 3 orders, 195.0 = 70 + 125.
        assertTrue(page.contains("Total Orders Total Sale 3 195.0 "));
        assertTrue(page.indexOf("Antonio") < page.indexOf("Mats"));
        assertTrue(print(activity));

        activity.findViewById(R.id.sort_btn).performClick();
        chooseItem(2); // by total sale
        // Sorting by total sale puts Mats' 125 ahead of Antonio's 70.
        assertTrue(text(webView).indexOf("Mats") < text(webView).indexOf("Antonio"));

        // The page's "Android" JavaScript bridge opens a driver's cash orders when given the
        // driver id.
        callBridge(webView, "Android", "showToast", antonio);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(rest, intent.getStringExtra("rest_id"));
        CashDeliveryDetailedActivity details = Robolectric.buildActivity(CashDeliveryDetailedActivity.class, intent).setup().get();
        flush();
        String rows = text((WebView) details.findViewById(R.id.web_view));
        assertTrue(rows, rows.contains("Driver: Antonio"));
        assertTrue(rows.contains(" 101 Sara 1 40.0 12:00 PM ") && rows.contains(" INV7 Omar 2 30.0 12:01 PM "));
        // Rami's order is online only, so it is left out of the driver's cash list.
        assertTrue(rows.contains("Total Orders: 2 Total Sale: 70.0") && !rows.contains("Rami"));
        assertTrue(print(details));
    }

    @Test
    public void anOrderThatCannotBeReadShowsNoEmptyReport() {
        String rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        String antonio = user("antonio", "Driver", new DriverDetailsModel());
        save(bill(order(rest, antonio, "Antonio", "Sara", 1, workingDayNoon(0), 3), 101, 40, "Cash"));
        // Stored under key "bad", then given a bill number with letters, so this child can't be
        // read into an order.
        db("AllOrders/" + rest + "/bad").setValue(bill(order(rest, antonio, "Antonio", "Badr", 1, workingDayNoon(0), 3), 105, 10, "Cash"));
        db("AllOrders/" + rest + "/bad/bill_no").setValue("INV10"); // a bill number with letters

        signIn(rest);
        DailyCashReportActivity activity = Robolectric.buildActivity(DailyCashReportActivity.class,
                new Intent().putExtra("rest_id", rest)).setup().get();
        flush();
        // One unreadable child must leave the whole report empty rather than show only Sara's
        // order.
        assertEquals("", text((WebView) activity.findViewById(R.id.web_view)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheReportArrivesStopsReadingTheOrders() {
        String rest = user("rest", "Restaurant", new RestaurantDetailsModel());
        String antonio = user("antonio", "Driver", new DriverDetailsModel());
        signIn(rest);
        // back pressed before the orders have arrived
        Robolectric.buildActivity(DailyCashReportActivity.class, new Intent().putExtra("rest_id", rest)).create().get().onBackPressed();
        flush();
        // An order saved after leaving must start no AsyncTask, so the shared pool's task count
        // stays the same.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long tasks = pool.getTaskCount();
        save(bill(order(rest, antonio, "Antonio", "Sara", 1, workingDayNoon(0), 3), 101, 40, "Cash"));
        assertEquals(tasks, pool.getTaskCount());
    }
}
