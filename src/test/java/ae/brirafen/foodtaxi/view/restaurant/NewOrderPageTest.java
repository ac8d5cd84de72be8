/*
 * Tests the restaurant's new-order tab, from customer lookup to a written order. A customer with
 * one blank address is saved first. The phone search fills in the name and the address list, and a
 * new address is added by picking a zone in AreaSelectionActivity and typing its text. Sending
 * goes through a payment dialog and a summary dialog before the order is written under AllOrders.
 * The written order is then read back and checked field by field, including its day and month
 * query keys.
 */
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewOrderPageTest extends RestaurantTestData {

    private RestaurantHomeActivity mActivity;

    /** Customers/1/0501234567 (Sara, one address), and the new-order page. */
    private View openWithCustomer() {
        Customer customer = new Customer();
        customer.setName("Sara");
        customer.setMobile("0501234567");
        // One blank Zone gives the customer a single address, so the list starts with 1 entry and
        // the new address lands at index 1.
        customer.getZone().add(new Zone());
        db("Customers/1/0501234567").setValue(customer);
        mActivity = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_new_order);
        flush();
        return mActivity.getSupportFragmentManager().findFragmentByTag("1").getView();
    }

    @Test
    public void findCustomerAddAddressAndSendOrder() {
        View page = openWithCustomer();
        RestaurantHomeActivity activity = mActivity;
        EditText phone = page.findViewById(R.id.phone_edit);
        ListView addresses = page.findViewById(R.id.list_view);

        phone.setText("05012345");
        page.findViewById(R.id.search_btn).performClick();
        flush();
        // Eight digits are refused as too short, and no customer is looked up.
        assertEquals(activity.getString(R.string.short_length_text), phone.getError().toString());
        assertEquals(0, addresses.getCount());
        phone.setText("0501234567");
        page.findViewById(R.id.search_btn).performClick();
        flush();
        assertEquals("Sara", ((EditText) page.findViewById(R.id.name_edit)).getText().toString());
        assertEquals(1, addresses.getCount());

        // add an address: a zone picked in AreaSelectionActivity, then its text
        page.findViewById(R.id.add_address_btn).performClick();
        // The add button starts AreaSelectionActivity for a result. That same intent is used to
        // build the picker, so the picker sees the same extras.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        AreaSelectionActivity area = Robolectric.buildActivity(AreaSelectionActivity.class, pick).setup().get();
        ListView zones = area.findViewById(R.id.list_view);
        Zone picked = (Zone) zones.getItemAtPosition(0);
        shadowOf(zones).performItemClick(0);
        // The picker's result is handed back to the home screen by hand, and the home screen then
        // opens the address dialog.
        shadowOf(activity).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.address_edit)).setText("Tower 9, flat 12");
        dialog.findViewById(R.id.save_btn).performClick();
        flush();
        // The new address is appended after the existing blank one and holds the picked zone's
        // area name and the typed text.
        Zone saved = read("Customers/1/0501234567", Customer.class).getZone().get(1);
        assertEquals(picked.getArea_name() + "/Tower 9, flat 12", saved.getArea_name() + "/" + saved.getAddress());
        assertEquals(2, addresses.getCount());

        // choose it, pay cash, confirm the summary
        shadowOf(addresses).performItemClick(1);
        page.findViewById(R.id.send_btn).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.invoice_input)).setText("4711");
        ((EditText) dialog.findViewById(R.id.amount_input)).setText("35.5");
        dialog.findViewById(R.id.ok_btn).performClick();
        // OK on the payment dialog opens a summary dialog, which must show the chosen method
        // before Yes sends the order.
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("Cash", ((TextView) dialog.findViewById(R.id.payment_method_tv)).getText().toString());
        dialog.findViewById(R.id.yes_btn).performClick();
        flush();

        Iterator<DataSnapshot> orders = read("AllOrders/" + mUid, DataSnapshot.class).getChildren().iterator();
        DataSnapshot written = orders.next();
        // Exactly one order is written under the restaurant.
        assertFalse(orders.hasNext());
        Order order = written.getValue(Order.class);
        // The order's id matches the key it is stored under.
        assertEquals(written.getKey(), order.getOrder_id());
        assertEquals("Sara 0501234567", order.getCustomer_info().getName() + " " + order.getCustomer_info().getMobile());
        assertEquals(picked.getZone_no(), order.getCustomer_info().getZone().getZone_no());
        assertEquals("Tower 9, flat 12", order.getCustomer_info().getZone().getAddress());
        assertEquals("4711", order.getPayment_details().getInvoice_no());
        assertEquals("Cash", order.getPayment_details().getPayment_methods().get(0).getMethod());
        assertEquals(35.5f, order.getPayment_details().getPayment_methods().get(0).getAmount(), 0f);
        assertEquals("Dubai", order.getCity().getCity_name());
        // The day key is the yyyyMMdd form of today's working day, and the month key is its first
        // six characters, yyyyMM.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(workingDayNoon(0)), order.getDay_query_key());
        assertEquals(order.getDay_query_key().substring(0, 6), order.getMonth_query_key());
        dialog = ShadowDialog.getLatestDialog();
        // After sending, a dialog with an OK button stays on screen.
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.ok_btn));
    }

    @Test
    public void aLoneDecimalPointIsTakenAsNoAmount() {
        View page = openWithCustomer();
        ((EditText) page.findViewById(R.id.phone_edit)).setText("0501234567");
        page.findViewById(R.id.search_btn).performClick();
        flush();
        shadowOf((ListView) page.findViewById(R.id.list_view)).performItemClick(0);
        page.findViewById(R.id.send_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.amount_input)).setText(".");
        dialog.findViewById(R.id.ok_btn).performClick();
        // A lone "." is not rejected: the summary shows the amount as 0.0.
        assertEquals("0.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.amount_tv)).getText().toString());
    }
}
