package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.Order;

import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;

/** The admin's sign-in and orders, for the admin side's tests. */
public abstract class AdminTestKit extends TestData {

    /** The admin, signed in, with the session and Preferences "session" that LoginActivity saves. */
    public static void signInAdmin() {
        String uid = user("admin", "Admin", new AdminDetailsModel());
        // user() signed out, so this signs in again, leaving Auth signed in as after a real login.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("admin@foodtaxi.ae", "secret1");
        signIn(uid);
        Preferences session = new Preferences(RuntimeEnvironment.getApplication(), "session");
        session.putEmail("admin@foodtaxi.ae");
        session.putPassword("secret1");
    }

    /** An order of the payment_details form at AllOrders/<restId>/<id>, as the new-order page writes it. */
    public static Order order(String id, String restId, long created, int status, boolean cancelled,
                              String driverId, float... amounts) {
        // Each amount is paired with an empty method name.
        Object[] methodAmounts = new Object[2 * amounts.length];
        for (int i = 0; i < amounts.length; i++) {
            methodAmounts[2 * i] = "";
            methodAmounts[2 * i + 1] = amounts[i];
        }
        // The invoice INV<id> and customer mobile 050<id> are what the detail tests expect in
        // extras.
        Order order = paid(newOrder(id, restId, created, status), "INV" + id, methodAmounts);
        order.setCancelled(cancelled);
        order.getCustomer_info().setMobile("050" + id);
        order.getDriver_info().setUid(driverId);
        order.getDriver_info().setName("Driver " + driverId);
        return save(order);
    }
}
