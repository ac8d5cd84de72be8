package ae.brirafen.foodtaxi;

import ae.brirafen.foodtaxi.model.Order;

import android.app.Activity;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** Orders for the report screens, and what their WebViews show. */
public abstract class ReportTestData extends TestData {

    /**
     * Next free index per "MMyyyy/restUid" key, so the archived orders of one month and restaurant
     * get 0, 1, 2 in the order saved. It is kept per test instance.
     */
    private final Map<String, Integer> mArchived = new HashMap<>();

    public static Order order(String restId, String driverId, String driverName, String customer, int zone, long created, int status) {
        Order order = newOrder(UUID.randomUUID().toString(), restId, created, status);
        // restId must have at least 4 characters, or substring throws.
        order.getRestaurant_info().setName("Rest " + restId.substring(0, 4));
        order.getDriver_info().setUid(driverId);
        order.getDriver_info().setName(driverName);
        order.getCustomer_info().setName(customer);
        order.getCustomer_info().getZone().setZone_no(zone);
        order.getCustomer_info().getZone().setArea_name("Area" + zone);
        return order;
    }

    /** The old form: bill_no, bill_cost, payment_method. */
    public static Order bill(Order order, int billNo, float cost, String method) {
        order.setBill_no(billNo);
        order.setBill_cost(cost);
        order.setPayment_method(method);
        return order;
    }

    /**
     * Writes the orders as the app does, AllOrders/restUid/order_id, and those of an earlier month also as
     * MoveOrdersActivity archives them, RESERVEDORDERS/MMyyyy/restUid/index: each screen reads one of the two.
     */
    public void saveAndArchive(Order... orders) {
        // This is the same "MMyyyy" key form that the archive paths use.
        SimpleDateFormat monthKey = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        for (Order order : orders) {
            save(order);
            String key = monthKey.format(order.getOrder_creation_date()) + "/" + order.getRestaurant_info().getUid();
            // An order of the current month stays only under AllOrders. One of an earlier month is
            // written in both places.
            if (!key.startsWith(monthKey.format(Calendar.getInstance().getTime()))) {
                int index = mArchived.containsKey(key) ? mArchived.get(key) : 0;
                mArchived.put(key, index + 1);
                db("RESERVEDORDERS/" + key + "/" + index).setValue(order);
            }
        }
        // One flush after all the writes lets listeners see the whole set together.
        flush();
    }

    /** The text of the page last handed to the WebView: tags dropped, blanks joined. */
    public static String text(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        // Data from loadDataWithBaseURL wins over loadData. A WebView that got neither gives "".
        String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : "";
        // Style and script blocks go first, with their contents, so CSS or JS text is not taken as
        // page text. \1 matches the same closing tag, and (?s) lets the block span lines.
        return html.replaceAll("(?s)<(style|script).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** Calls the page's script bridge (the object registered under name) as the page's script does. */
    public static void callBridge(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        // Every argument is passed as a String, as page script passes them. The method must take
        // exactly args.length String parameters.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        // Without this, invoking a public method of a non-public bridge class throws
        // IllegalAccessException.
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        flush();
    }

    /**
     * Presses print_btn; true when the page reached PrintManager.print (Robolectric has no print service:
     * print() logs "Feature android.software.print not available" and makes no job).
     */
    public static boolean print(Activity activity) {
        // Only log lines added by this click count. Earlier print calls in the same test are
        // excluded.
        int before = ShadowLog.getLogsForTag("PrintManager").size();
        activity.findViewById(R.id.print_btn).performClick();
        return ShadowLog.getLogsForTag("PrintManager").size() > before;
    }
}
