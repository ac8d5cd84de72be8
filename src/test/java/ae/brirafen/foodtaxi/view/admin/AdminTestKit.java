package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the admin side's tests. */
public abstract class AdminTestKit extends TestData {

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value stored at path; null when absent. */
    public static <T> T value(String path, final Class<T> type) {
        final Object[] result = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue(type);
            }

            public void onCancelled(DatabaseError error) {
            }
        };
        db(path).addValueEventListener(listener);
        flush();
        db(path).removeEventListener(listener);
        return type.cast(result[0]);
    }

    public static String user(String name, String role, Object details) {
        return createUser(name + "@foodtaxi.ae", "secret1", role, details);
    }

    /** The admin, signed in, with the session and Preferences "session" that LoginActivity saves. */
    public static void signInAdmin() {
        String uid = user("admin", "Admin", new AdminDetailsModel());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@foodtaxi.ae", "secret1");
        UserModel admin = value("UsersProfile/" + uid, UserModel.class);
        admin.setOtherDetails(new AdminDetailsModel());
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(admin);
        Preferences session = new Preferences(RuntimeEnvironment.getApplication(), "session");
        session.putEmail("admin@foodtaxi.ae");
        session.putPassword("secret1");
    }

    /** Noon of the working day (05:00 to 03:00) that AdminActivity shows now. */
    public static long workingDayNoon() {
        Calendar date = Calendar.getInstance();
        if (date.get(Calendar.HOUR_OF_DAY) <= 3)
            date.add(Calendar.DATE, -1);
        date.set(Calendar.HOUR_OF_DAY, 12);
        return date.getTimeInMillis();
    }

    /** An order of the payment_details form at AllOrders/<restId>/<id>, as the new-order page writes it. */
    public static Order order(String id, String restId, long created, int status, boolean cancelled,
                              String driverId, float... amounts) {
        Order order = new Order();
        order.setOrder_id(id);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.setCancelled(cancelled);
        order.getRestaurant_info().setUid(restId);
        order.getCustomer_info().setMobile("050" + id);
        order.getDriver_info().setUid(driverId);
        order.getDriver_info().setName("Driver " + driverId);
        order.getPayment_details().setInvoice_no("INV" + id);
        for (float amount : amounts) {
            PaymentMethod method = new PaymentMethod();
            method.setAmount(amount);
            order.getPayment_details().getPayment_methods().add(method);
        }
        db("AllOrders/" + restId + "/" + id).setValue(order);
        return order;
    }

    /** flush() until the AsyncTasks that callbacks start have surely run too. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            flush();
            LockSupport.parkNanos(30000000L);
        }
    }

    /** The RecyclerView, laid out so that its rows are bound. */
    public static RecyclerView list(Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
        return view;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The next activity that activity started, checked to be screen. */
    public static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
