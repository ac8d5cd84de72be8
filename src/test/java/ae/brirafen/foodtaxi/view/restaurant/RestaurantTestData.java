/*
 * Base fixture that the restaurant screen tests extend. JUnit runs its @Before ahead of a
 * subclass's own, so mUid and mUser are already set when a subclass opens an activity. writeOrder
 * saves orders under that uid on top of TestData's helpers. invoicesShown reads back what an order
 * list displays.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A restaurant (origin zone 1, city Dubai) signed in with its session saved, as LoginActivity leaves it. */
public abstract class RestaurantTestData extends TestData {

    protected String mUid;
    protected UserModel mUser;

    @Before
    public void signInRestaurant() {
        RestaurantDetailsModel details = new RestaurantDetailsModel();
        details.getOriginPoint().setZone_no(1);
        mUid = user("rest", "Restaurant", details);
        db("UsersProfile/" + mUid + "/city/city_name").setValue("Dubai");
        // The Firebase sign-in happens before signIn(mUid), whose returned profile is kept in
        // mUser for tests that change and rewrite it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("rest@foodtaxi.ae", "secret1");
        mUser = signIn(mUid);
    }

    /** Writes AllOrders/<uid>/<invoice> in the new-order page's form: one payment method of 25. */
    protected Order writeOrder(String invoice, int status, boolean cancelled, long created, String method) {
        Order order = paid(newOrder(invoice, mUid, created, status), invoice, method, 25f);
        order.setCancelled(cancelled);
        // The customer name embeds the invoice, so a test can tell orders apart on screen, as in
        // "Customer 3001".
        order.getCustomer_info().setName("Customer " + invoice);
        // This mobile number is the one the call test expects in the dialled tel: URI.
        order.getCustomer_info().setMobile("0501234567");
        return save(order);
    }

    /** The invoices of the rows that the page's order list binds, sorted. */
    @SuppressWarnings("unchecked")
    protected static List<String> invoicesShown(View page) {
        RecyclerView list = page.findViewById(R.id.recycler_list_view);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> invoices = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are created and bound through the adapter directly, one holder per position
            // with view type 0. Every item is therefore read even if the RecyclerView has not laid
            // it out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            invoices.add(((TextView) row.itemView.findViewById(R.id.invoice_tv)).getText().toString());
        }
        // Sorting makes the comparison independent of the order in which the page binds its rows.
        Collections.sort(invoices);
        return invoices;
    }
}
