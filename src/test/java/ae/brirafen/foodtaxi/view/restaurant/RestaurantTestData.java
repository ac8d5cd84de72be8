package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** A restaurant of origin zone 1, signed in with its session saved (what LoginActivity does), and its orders. */
public abstract class RestaurantTestData extends TestData {

    protected String mUid;
    protected UserModel mUser;

    @Before
    public void signInRestaurant() {
        RestaurantDetailsModel details = new RestaurantDetailsModel();
        details.getOriginPoint().setZone_no(1);
        mUid = createUser("rest@foodtaxi.ae", "secret1", "Restaurant", details);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("rest@foodtaxi.ae", "secret1");
        mUser = new UserModel();
        mUser.setuId(mUid);
        mUser.setFullName("Restaurant rest@foodtaxi.ae");
        mUser.setUserName("rest@foodtaxi.ae");
        mUser.setUserRole("Restaurant");
        mUser.setOtherDetails(details);
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(mUser);
        flush();
    }

    /** Noon of the working day (05:00 to 03:00) that holds now, moved by dayShift days. */
    protected static long workingDayNoon(int dayShift) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DATE, dayShift);
        return calendar.getTimeInMillis();
    }

    /** Writes AllOrders/<uid>/<invoice> as the new-order page writes it, with one payment method. */
    protected Order writeOrder(String invoice, int status, boolean cancelled, long created, String method) {
        Order order = new Order();
        order.setOrder_id(invoice);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.setCancelled(cancelled);
        order.getRestaurant_info().setUid(mUid);
        order.getCustomer_info().setName("Customer " + invoice);
        order.getCustomer_info().setMobile("0501234567");
        order.getCustomer_info().getZone().setZone_no(2);
        order.getPayment_details().setInvoice_no(invoice);
        PaymentMethod payment = new PaymentMethod();
        payment.setMethod(method);
        payment.setAmount(25f);
        order.getPayment_details().getPayment_methods().add(payment);
        FirebaseDatabase.getInstance().getReference().child("AllOrders").child(mUid).child(invoice).setValue(order);
        flush();
        return order;
    }
}
