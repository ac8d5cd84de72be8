package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.City;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;

import android.app.Notification;
import android.app.NotificationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Driver-side data made through the stand-ins, as the restaurant and admin screens write it. */
public abstract class DriverTestData extends TestData {

    /** A driver of the city, signed in (session saved as LoginActivity saves it) on a phone with automatic time. */
    public static UserModel signedInDriver(String name, int cityId, boolean supervisor) {
        DriverDetailsModel details = new DriverDetailsModel();
        details.setSupervisor(supervisor);
        String uid = user(name, "Driver", details);
        City city = new City();
        city.setCity_id(cityId);
        db("UsersProfile/" + uid + "/city").setValue(city);
        automaticTime();
        return signIn(uid);
    }

    /** An order as the new-order page writes it (invoice 1001, cash 50), not yet written. */
    public static Order order(String restUid, String orderId, long created, int status, String driverUid, int cityId) {
        Order order = paid(newOrder(orderId, restUid, created, status), "1001", "Cash", 50);
        order.getRestaurant_info().setName("Rest " + restUid);
        order.getRestaurant_info().setPhone("041234567");
        order.getCustomer_info().setName("Customer " + orderId);
        order.getCustomer_info().setMobile("0501234567");
        order.getCustomer_info().getZone().setZone_no(2);
        order.getCustomer_info().getZone().setArea_name("Marina");
        order.getDriver_info().setUid(driverUid);
        order.getDriver_info().setName(driverUid.isEmpty() ? "" : "Driver " + driverUid);
        order.getCity().setCity_id(cityId);
        return order;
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
