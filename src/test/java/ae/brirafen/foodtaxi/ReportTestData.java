package ae.brirafen.foodtaxi;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/** Orders for the report screens, and what their WebViews show. */
public abstract class ReportTestData extends TestData {

    private final Map<String, Integer> mArchived = new HashMap<>();

    /**
     * flush() until a round completes no AsyncTask and none is left: flush() can look while a task just handed
     * to a new pool thread is neither queued nor active yet, and return before it has run.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long completed;
        do {
            completed = pool.getCompletedTaskCount();
            flush();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            flush();
        } while (completed != pool.getCompletedTaskCount() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    /** Noon of the working day (05:00 to 03:00: up to 03:59 it is the day before), daysBack days earlier. */
    public static long workingDayNoon(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.add(Calendar.DATE, -daysBack);
        return monthDayNoon(calendar.getTimeInMillis(), 0, calendar.get(Calendar.DATE));
    }

    /** Noon of the given day of the month, monthsBack months before the month of base. */
    public static long monthDayNoon(long base, int monthsBack, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base);
        calendar.add(Calendar.MONTH, -monthsBack);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static Order order(String restId, String driverId, String driverName, String customer, int zone, long created, int status) {
        Order order = new Order();
        order.setOrder_id(UUID.randomUUID().toString());
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.getRestaurant_info().setUid(restId);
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

    /** The payment_details form: invoice, then pairs of method and amount. */
    public static Order paid(Order order, String invoice, Object... methodAmounts) {
        order.getPayment_details().setInvoice_no(invoice);
        for (int i = 0; i < methodAmounts.length; i += 2) {
            PaymentMethod method = new PaymentMethod();
            method.setMethod((String) methodAmounts[i]);
            method.setAmount(((Number) methodAmounts[i + 1]).floatValue());
            order.getPayment_details().getPayment_methods().add(method);
        }
        return order;
    }

    /**
     * Writes the orders as the app does, AllOrders/restUid/order_id, and those of an earlier month also as
     * MoveOrdersActivity archives them, RESERVEDORDERS/MMyyyy/restUid/index: each screen reads one of the two.
     */
    public void save(Order... orders) {
        SimpleDateFormat monthKey = new SimpleDateFormat("MMyyyy", Locale.ENGLISH);
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        for (Order order : orders) {
            String restId = order.getRestaurant_info().getUid();
            root.child("AllOrders").child(restId).child(order.getOrder_id()).setValue(order);
            String key = monthKey.format(order.getOrder_creation_date()) + "/" + restId;
            if (!key.startsWith(monthKey.format(Calendar.getInstance().getTime()))) {
                int index = mArchived.containsKey(key) ? mArchived.get(key) : 0;
                mArchived.put(key, index + 1);
                root.child("RESERVEDORDERS").child(key).child(String.valueOf(index)).setValue(order);
            }
        }
        flush();
    }

    /** Saves the session of UsersProfile/uid, as LoginActivity does after sign-in. */
    public static void signIn(String uid) {
        final UserModel[] user = new UserModel[1];
        DatabaseReference profile = FirebaseDatabase.getInstance().getReference().child("UsersProfile").child(uid);
        ValueEventListener listener = profile.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user[0] = dataSnapshot.getValue(UserModel.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        flush();
        profile.removeEventListener(listener);
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(user[0]);
    }

    /** The text of the page last handed to the WebView: tags dropped, blanks joined. */
    public static String text(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        String html = shadow.getLastLoadDataWithBaseURL() != null ? shadow.getLastLoadDataWithBaseURL().data
                : shadow.getLastLoadData() != null ? shadow.getLastLoadData().data : "";
        return html.replaceAll("(?s)<(style|script).*?</\\1>", " ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /** Calls the page's script bridge (the object registered under name) as the page's script does. */
    public static void callBridge(WebView webView, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method call = bridge.getClass().getMethod(method, types);
        call.setAccessible(true);
        call.invoke(bridge, (Object[]) args);
        settle();
    }

    /** Chooses item which in the list of the dialog shown last. */
    public static void chooseItem(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        settle();
    }

    /** Sets the date_picker_dialog shown last to the day of millis and presses OK. */
    public static void pickDate(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.ok_btn).performClick();
        settle();
    }

    /**
     * Presses print_btn; true when the page reached PrintManager.print (Robolectric has no print service:
     * print() logs "Feature android.software.print not available" and makes no job).
     */
    public static boolean print(Activity activity) {
        int before = ShadowLog.getLogsForTag("PrintManager").size();
        activity.findViewById(R.id.print_btn).performClick();
        return ShadowLog.getLogsForTag("PrintManager").size() > before;
    }
}
