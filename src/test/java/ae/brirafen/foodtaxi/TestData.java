package ae.brirafen.foodtaxi;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: each starts with empty Firebase stand-ins (Robolectric keeps static state
 * between tests), makes its data through them, and lets the app's callbacks run with flush().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestData {

    @Before
    public void emptyTheBackend() throws Exception {
        // Clearing each sInstance makes the next getInstance build a fresh instance. Without it,
        // data and sign-in from an earlier test would carry over.
        for (Class<?> backend : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseStorage.class}) {
            java.lang.reflect.Field instance = backend.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Creates an Auth account and its UsersProfile/<uid>, then signs out. Returns the uid. */
    public static String createUser(String email, String password, String role, Object otherDetails) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword(email, password);
        // createUserWithEmailAndPassword leaves the new account signed in, so the uid must be read
        // before signOut.
        String uid = auth.getCurrentUser().getUid();
        UserModel user = new UserModel();
        user.setuId(uid);
        user.setFullName(role + " " + email);
        user.setUserName(email);
        user.setUserRole(role);
        user.setOtherDetails(otherDetails);
        db("UsersProfile/" + uid).setValue(user);
        // The test starts signed out. signIn(uid) only writes the session, and AdminTestKit signs
        // in to Auth itself.
        auth.signOut();
        flush();
        return uid;
    }

    /** createUser with <name>@foodtaxi.ae and the password "secret1". */
    public static String user(String name, String role, Object otherDetails) {
        return createUser(name + "@foodtaxi.ae", "secret1", role, otherDetails);
    }

    /** Saves the session of UsersProfile/uid, as LoginActivity does after sign-in; returns that user. */
    public static UserModel signIn(String uid) {
        UserModel user = read("UsersProfile/" + uid, UserModel.class);
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(user);
        return user;
    }

    /** The phone sets its time and time zone automatically, as DriverHomeActivity requires. */
    public static void automaticTime() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
    }

    /** Runs the main looper and waits for AsyncTasks until nothing is left to do. */
    public static void flush() {
        // At most 2000 rounds with a 5 ms sleep each, about 10 s plus work, before the test fails.
        for (int i = 0; i < 2000; i++) {
            shadowOf(getMainLooper()).idle();
            // Both are checked after idle. A finished AsyncTask posts its result to the main
            // looper, and main-looper work can start new tasks.
            if (asyncTasksDone() && shadowOf(getMainLooper()).isIdle()) {
                return;
            }
            try {
                // The sleep gives pool threads time to finish the tasks already handed to them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    // Every task handed to AsyncTask's pool has finished (its result is then posted to the main
    // looper), and its serial executor holds none in hand.
    private static boolean asyncTasksDone() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            // mActive is the task the serial executor has passed to the pool and not yet seen
            // finish. null means none.
            java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
            active.setAccessible(true);
            return pool.getTaskCount() == pool.getCompletedTaskCount() && active.get(AsyncTask.SERIAL_EXECUTOR) == null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at path as a listener of the app gets it (type DataSnapshot: the snapshot); null when absent. */
    @SuppressWarnings("unchecked")
    public static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Asking for DataSnapshot returns the snapshot itself. Any other type is mapped by
                // getValue, which gives null for an absent path.
                value[0] = type == DataSnapshot.class ? snapshot : snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        db(path).addValueEventListener(listener);
        flush();
        // The listener is removed after the flush so later writes do not overwrite the value
        // returned.
        db(path).removeEventListener(listener);
        return (T) value[0];
    }

    /** Noon of the working day (05:00 to 03:00: up to 03:59 it is the day before) that holds now, daysBack days earlier. */
    public static long workingDayNoon(int daysBack) {
        Calendar calendar = Calendar.getInstance();
        // Hours 00 to 03 still belong to the previous working day. For example, at 02:30 with
        // daysBack 0 this gives yesterday's noon.
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.add(Calendar.DATE, -daysBack);
        // monthsBack 0 with the calendar's own date keeps the day and only moves the time to noon.
        return monthDayNoon(calendar.getTimeInMillis(), 0, calendar.get(Calendar.DATE));
    }

    /** Noon of the given day of the month, monthsBack months before the month of base. */
    public static long monthDayNoon(long base, int monthsBack, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(base);
        // The month is moved before the day is set. Moving it after setting day 31 would clamp to
        // the shorter month instead of rolling over.
        calendar.add(Calendar.MONTH, -monthsBack);
        // The lenient Calendar rolls a day past the month's end into the next month. For example,
        // day 31 in a 30-day month gives the 1st.
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** A new order of the restaurant, not yet written. */
    public static Order newOrder(String orderId, String restUid, long created, int status) {
        Order order = new Order();
        order.setOrder_id(orderId);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.getRestaurant_info().setUid(restUid);
        return order;
    }

    /** The payment_details form: invoice, then pairs of method and amount. */
    public static Order paid(Order order, String invoice, Object... methodAmounts) {
        order.getPayment_details().setInvoice_no(invoice);
        // methodAmounts must have even length, or i + 1 runs past the end. Even slots must be
        // Strings; odd slots may be any Number and are stored as float.
        for (int i = 0; i < methodAmounts.length; i += 2) {
            PaymentMethod method = new PaymentMethod();
            method.setMethod((String) methodAmounts[i]);
            method.setAmount(((Number) methodAmounts[i + 1]).floatValue());
            order.getPayment_details().getPayment_methods().add(method);
        }
        return order;
    }

    /** Writes the order as the new-order page does, at AllOrders/<restaurant uid>/<order id>. */
    public static Order save(Order order) {
        db("AllOrders/" + order.getRestaurant_info().getUid() + "/" + order.getOrder_id()).setValue(order);
        flush();
        return order;
    }

    /** Runs a drawer's slide as a screen's frames would (Robolectric draws none). */
    public static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms is about 960 ms of animation time. computeScroll moves the drawer one
        // step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        flush();
    }

    /** The RecyclerView, laid out so that its rows are bound. */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        // measure(0, 0) is UNSPECIFIED in both directions. The 2000 x 5000 layout binds only the
        // rows that fit in that box.
        view.measure(0, 0);
        view.layout(0, 0, 2000, 5000);
        return view;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The next activity that activity started, checked to be screen. */
    public static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent, so a second call checks the next one. With
        // none started, getComponent throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The message of the dialog shown last. */
    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Chooses item which in the list of the dialog shown last. */
    public static void chooseItem(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Screens use either the platform or the support AlertDialog. Each has its own
        // getListView.
        ListView list = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
        // The click gets the item's adapter view, as a tap would. In a multi-choice list it
        // toggles the item.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        flush();
    }

    /** Sets the date_picker_dialog shown last to the day of millis and presses OK. */
    public static void pickDate(long millis) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker))
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.ok_btn).performClick();
        flush();
    }

    /** Presses the positive button of the alert dialog shown last. */
    public static void pressOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        flush();
    }

    /** Presses yes_btn of the confirm dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        flush();
    }
}
