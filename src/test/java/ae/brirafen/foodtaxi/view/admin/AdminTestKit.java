package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.FirebaseDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** Helpers of the admin side's tests: the signed-in admin, orders as the new-order page writes them. */
public abstract class AdminTestKit extends TestData {

    public static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The stored value at path, read through a value listener; null when absent. */
    public static <T> T value(String path, final Class<T> type) {
        final Object[] result = new Object[1];
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue(type);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        db(path).addValueEventListener(listener);
        flush();
        db(path).removeEventListener(listener);
        return type.cast(result[0]);
    }

    /** Creates the admin account, signs it in and saves its session and Preferences "session", as LoginActivity does. */
    public static UserModel signInAdmin() {
        String uid = createUser("admin@foodtaxi.ae", "secret1", "Admin", new AdminDetailsModel());
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@foodtaxi.ae", "secret1");
        UserModel admin = new UserModel();
        admin.setuId(uid);
        admin.setFullName("Admin admin@foodtaxi.ae");
        admin.setUserName("admin@foodtaxi.ae");
        admin.setUserRole("Admin");
        admin.setOtherDetails(new AdminDetailsModel());
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(admin);
        Preferences session = new Preferences(RuntimeEnvironment.getApplication(), "session");
        session.putEmail("admin@foodtaxi.ae");
        session.putPassword("secret1");
        flush();
        return admin;
    }

    /** Noon of the working day (05:00 to 03:00) that AdminActivity shows now. */
    public static Calendar workingDayNoon() {
        Calendar date = Calendar.getInstance();
        if (date.get(Calendar.HOUR_OF_DAY) <= 3)
            date.add(Calendar.DATE, -1);
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.set(Calendar.MINUTE, 0);
        return date;
    }

    /** An order of the new form (payment_details), written at AllOrders/<restId>/<id>. */
    public static Order order(String id, String restId, long created, int status, boolean cancelled,
                              String driverId, float... amounts) {
        Order order = new Order();
        order.setOrder_id(id);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.setCancelled(cancelled);
        order.getRestaurant_info().setUid(restId);
        order.getRestaurant_info().setName("Rest " + restId);
        order.getCustomer_info().setName("customer " + id);
        order.getCustomer_info().setMobile("050" + id);
        order.getDriver_info().setUid(driverId);
        order.getDriver_info().setName("Driver " + driverId);
        order.getPayment_details().setInvoice_no("INV" + id);
        for (float amount : amounts) {
            PaymentMethod method = new PaymentMethod();
            method.setMethod("Cash");
            method.setAmount(amount);
            order.getPayment_details().getPayment_methods().add(method);
        }
        db("AllOrders").child(restId).child(id).setValue(order);
        return order;
    }

    /** flush() until the AsyncTasks that callbacks start have surely run too. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            flush();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        flush();
    }

    public static RecyclerView list(android.app.Activity activity, int id) {
        RecyclerView view = activity.findViewById(id);
        view.measure(0, 0);
        view.layout(0, 0, 1000, 5000);
        return view;
    }
}
