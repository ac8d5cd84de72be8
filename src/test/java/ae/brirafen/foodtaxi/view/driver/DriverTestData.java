package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.City;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Driver-side data made through the stand-ins, as the restaurant and admin screens write it. */
public abstract class DriverTestData extends TestData {

    /**
     * TestData.flush, again until 20 ms more bring nothing new: an AsyncTask just handed to a new
     * thread of the pool is not yet counted as active, so one flush can return before it has run.
     */
    public static void flush() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long completed;
        do {
            completed = pool.getCompletedTaskCount();
            TestData.flush();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (pool.getCompletedTaskCount() != completed || pool.getActiveCount() > 0 || !shadowOf(getMainLooper()).isIdle());
    }

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at path as a listener of the app would get it. */
    @SuppressWarnings("unchecked")
    public static <T> T read(String path, final Class<T> type) {
        final Object[] value = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        db(path).addValueEventListener(listener);
        flush();
        db(path).removeEventListener(listener);
        return (T) value[0];
    }

    /** A driver of the city, signed in (session saved as LoginActivity saves it) on a phone with automatic time. */
    public static UserModel signedInDriver(String email, int cityId, boolean supervisor) {
        DriverDetailsModel details = new DriverDetailsModel();
        details.setSupervisor(supervisor);
        String uid = createUser(email, "secret1", "Driver", details);
        City city = new City();
        city.setCity_id(cityId);
        db("UsersProfile/" + uid + "/city").setValue(city);
        UserModel user = read("UsersProfile/" + uid, UserModel.class);
        user.setOtherDetails(details);
        Context context = RuntimeEnvironment.getApplication();
        new LoginSession(context).setSessionData(user);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
        return user;
    }

    /** Noon of the working day (05:00-03:00) that holds now, moved back by daysBack days, plus minutes. */
    public static long workingDayNoon(int daysBack, int minutes) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        calendar.add(Calendar.DAY_OF_MONTH, -daysBack);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** An order as the new-order page writes it (invoice 1001, cash 50), not yet written. */
    public static Order order(String restUid, String orderId, long created, int status, String driverUid, int cityId) {
        Order order = new Order();
        order.setOrder_id(orderId);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.getRestaurant_info().setUid(restUid);
        order.getRestaurant_info().setName("Rest " + restUid);
        order.getRestaurant_info().setPhone("041234567");
        order.getCustomer_info().setName("Customer " + orderId);
        order.getCustomer_info().setMobile("0501234567");
        order.getCustomer_info().getZone().setZone_no(2);
        order.getCustomer_info().getZone().setArea_name("Marina");
        order.getDriver_info().setUid(driverUid);
        order.getDriver_info().setName(driverUid.isEmpty() ? "" : "Driver " + driverUid);
        order.getCity().setCity_id(cityId);
        order.getPayment_details().setInvoice_no("1001");
        PaymentMethod cash = new PaymentMethod();
        cash.setMethod("Cash");
        cash.setAmount(50);
        order.getPayment_details().getPayment_methods().add(cash);
        return order;
    }

    public static Order save(Order order) {
        db("AllOrders/" + order.getRestaurant_info().getUid() + "/" + order.getOrder_id()).setValue(order);
        return order;
    }

    /** Runs a drawer's slide as a screen's frames would (Robolectric draws none). */
    public static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    public static List<String> notificationTitles() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<String> titles = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        return titles;
    }
}
