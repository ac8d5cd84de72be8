package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.Zone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewOrderPageTest extends RestaurantTestData {

    @Test
    public void findCustomerAddAddressAndSendOrder() {
        Customer customer = new Customer();
        customer.setName("Sara");
        customer.setMobile("0501234567");
        Zone home = new Zone();
        home.setZone_no(1);
        home.setArea_name("Deira");
        home.setAddress("Villa 3");
        customer.getZone().add(home);
        FirebaseDatabase.getInstance().getReference().child("Customers/1/0501234567").setValue(customer);

        RestaurantHomeActivity activity = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_new_order);
        settle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("1").getView();
        EditText phone = page.findViewById(R.id.phone_edit);
        ListView addresses = page.findViewById(R.id.list_view);

        phone.setText("05012345");
        page.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals(activity.getString(R.string.short_length_text), phone.getError().toString());
        assertEquals(0, addresses.getAdapter().getCount());

        phone.setText("0501234567");
        page.findViewById(R.id.search_btn).performClick();
        settle();
        assertEquals("Sara", ((EditText) page.findViewById(R.id.name_edit)).getText().toString());
        assertEquals(1, addresses.getAdapter().getCount());

        // add address: pick a zone in AreaSelectionActivity, then name the address
        page.findViewById(R.id.add_address_btn).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AreaSelectionActivity.class.getName(), pick.getComponent().getClassName());
        AreaSelectionActivity area = Robolectric.buildActivity(AreaSelectionActivity.class, pick).setup().get();
        ListView zones = area.findViewById(R.id.list_view);
        Zone picked = (Zone) zones.getAdapter().getItem(0);
        shadowOf(zones).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(area).getResultCode());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        Dialog addressDialog = ShadowDialog.getLatestDialog();
        ((EditText) addressDialog.findViewById(R.id.address_edit)).setText("Tower 9, flat 12");
        addressDialog.findViewById(R.id.save_btn).performClick();
        settle();
        Customer saved = read("Customers/1/0501234567").getValue(Customer.class);
        assertEquals(2, saved.getZone().size());
        assertEquals(picked.getArea_name(), saved.getZone().get(1).getArea_name());
        assertEquals("Tower 9, flat 12", saved.getZone().get(1).getAddress());
        assertEquals(2, addresses.getAdapter().getCount());

        // choose the new address, pay cash, confirm the summary
        shadowOf(addresses).performItemClick(1);
        page.findViewById(R.id.send_btn).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        ((RadioButton) payment.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) payment.findViewById(R.id.invoice_input)).setText("4711");
        ((EditText) payment.findViewById(R.id.amount_input)).setText("35.5");
        payment.findViewById(R.id.ok_btn).performClick();
        Dialog summary = ShadowDialog.getLatestDialog();
        assertEquals("Cash", ((TextView) summary.findViewById(R.id.payment_method_tv)).getText().toString());
        assertEquals("4711", ((TextView) summary.findViewById(R.id.invoice_tv)).getText().toString());
        summary.findViewById(R.id.yes_btn).performClick();
        settle();

        Iterator<DataSnapshot> orders = read("AllOrders/" + mUid).getChildren().iterator();
        DataSnapshot written = orders.next();
        assertFalse(orders.hasNext());
        Order order = written.getValue(Order.class);
        assertEquals(order.getOrder_id(), written.getKey());
        assertEquals("Sara", order.getCustomer_info().getName());
        assertEquals("0501234567", order.getCustomer_info().getMobile());
        assertEquals("Tower 9, flat 12", order.getCustomer_info().getZone().getAddress());
        assertEquals("4711", order.getPayment_details().getInvoice_no());
        assertEquals("Cash", order.getPayment_details().getPayment_methods().get(0).getMethod());
        assertEquals(35.5f, order.getPayment_details().getPayment_methods().get(0).getAmount(), 0f);
        assertEquals(mUid, order.getRestaurant_info().getUid());
        assertNotNull(order.getCity());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(order.getOrder_creation_date());
        if (day.get(Calendar.HOUR_OF_DAY) <= 3) {
            day.add(Calendar.DATE, -1);
        }
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(day.getTime()), order.getDay_query_key());
        assertEquals(new SimpleDateFormat("yyyyMM", Locale.ENGLISH).format(day.getTime()), order.getMonth_query_key());
        assertFalse(summary.isShowing());
        Dialog received = ShadowDialog.getLatestDialog();
        assertTrue(received.isShowing());
        assertNotNull(received.findViewById(R.id.ok_btn));
    }
}
