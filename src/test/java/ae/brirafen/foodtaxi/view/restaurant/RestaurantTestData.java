package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** A restaurant (origin zone 1, city Dubai) signed in with its session saved, as LoginActivity leaves it. */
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
        mUser.getCity().setCity_name("Dubai");
        FirebaseDatabase.getInstance().getReference().child("UsersProfile").child(mUid).setValue(mUser);
        new LoginSession(RuntimeEnvironment.getApplication()).setSessionData(mUser);
        settle();
    }

    /**
     * flush() until AsyncTask's serial executor (used by execute()) holds no task: the pool counts a task
     * as active only once a thread has taken it, so flush() alone may return before the task runs.
     */
    protected static void settle() {
        for (int round = 0; round < 1000; round++) {
            flush();
            try {
                Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
                active.setAccessible(true);
                synchronized (AsyncTask.SERIAL_EXECUTOR) {
                    if (active.get(AsyncTask.SERIAL_EXECUTOR) == null && shadowOf(getMainLooper()).isIdle()) {
                        return;
                    }
                }
                Thread.sleep(10);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("AsyncTasks still running");
    }

    /** Noon of the working day (05:00 to 03:00 next day) that holds now, moved by dayShift days. */
    protected static long workingDayNoon(int dayShift) {
        Calendar calendar = Calendar.getInstance();
        if (calendar.get(Calendar.HOUR_OF_DAY) <= 3) {
            calendar.add(Calendar.DATE, -1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.add(Calendar.DATE, dayShift);
        return calendar.getTimeInMillis();
    }

    /** Writes AllOrders/<uid>/<invoice> in the new-order page's form: one payment method of 25. */
    protected Order writeOrder(String invoice, int status, boolean cancelled, long created, String method) {
        Order order = new Order();
        order.setOrder_id(invoice);
        order.setOrder_creation_date(created);
        order.setOrder_status(status);
        order.setCancelled(cancelled);
        order.getRestaurant_info().setUid(mUid);
        order.getCustomer_info().setName("Customer " + invoice);
        order.getCustomer_info().setMobile("0501234567");
        order.getPayment_details().setInvoice_no(invoice);
        PaymentMethod payment = new PaymentMethod();
        payment.setMethod(method);
        payment.setAmount(25f);
        order.getPayment_details().getPayment_methods().add(payment);
        return writeOrder(order);
    }

    protected Order writeOrder(Order order) {
        FirebaseDatabase.getInstance().getReference().child("AllOrders").child(mUid).child(order.getOrder_id()).setValue(order);
        settle();
        return order;
    }

    /** The stored value at path, as a listener gets it. */
    public static DataSnapshot read(String path) {
        final DataSnapshot[] value = new DataSnapshot[1];
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child(path);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        reference.addValueEventListener(listener);
        settle();
        reference.removeEventListener(listener);
        return value[0];
    }

    /** The invoices of the rows that the page's order list binds, sorted. */
    @SuppressWarnings("unchecked")
    protected static List<String> invoicesShown(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_list_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> invoices = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            invoices.add(((TextView) row.itemView.findViewById(R.id.invoice_tv)).getText().toString());
        }
        Collections.sort(invoices);
        return invoices;
    }
}
