/*
 * Tests the customers list and the per-customer address screen. saveCustomer writes customers
 * through AutoAddressPresenter, adding one zone per area name. The test saves two customers under
 * different origins, opens the list and follows a row click into CustomerDetailsActivity. It then
 * answers the delete dialog first with no, then with yes. The record under Customers/1/<mobile>
 * must keep both zones after no and only the second after yes, with the address list shrinking to
 * match.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.presenter.autoaddress.AutoAddressPresenter;
import ae.brirafen.foodtaxi.TestData;

import android.support.v7.widget.RecyclerView;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

public class CustomersActivityTest extends TestData {

    /** A customer as the new-order page saves it: AutoAddressPresenter, Customers/<origin>/<mobile>. */
    public static void saveCustomer(String origin, String mobile, String... areas) {
        Customer customer = new Customer();
        // The name is "c" plus the mobile, so the detail screen's name label can be checked from
        // the mobile alone.
        customer.setName("c" + mobile);
        customer.setMobile(mobile);
        for (String area : areas) {
            Zone zone = new Zone();
            zone.setArea_name(area);
            customer.getZone().add(zone);
        }
        new AutoAddressPresenter(null, origin).sendCustomerInfo(customer, false);
    }

    private static void askToDelete(ListView addresses, int answer) {
        // Row 0 is built straight from the adapter and clicked, which opens the delete dialog; the
        // chosen answer is then pressed on the latest dialog.
        addresses.getAdapter().getView(0, null, addresses).performClick();
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        flush();
    }

    @Test
    public void listsTheSavedCustomersAndDeletesAnAddressWhenConfirmed() {
        saveCustomer("1", "0501111111", "Karama", "Bur Dubai");
        saveCustomer("2", "0502222222", "Al Nahda");
        CustomersActivity activity = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        flush();
        RecyclerView customers = list(activity, R.id.recycler_list_view);
        // Customers from both origins appear in one list, and row 1 holds the customer saved
        // second.
        assertEquals(2, customers.getChildCount());
        assertEquals("0502222222", ((TextView) customers.getChildAt(1).findViewById(R.id.mobile_tv)).getText().toString());

        customers.getChildAt(0).performClick();
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class,
                started(activity, CustomerDetailsActivity.class)).setup().get();
        flush();
        assertEquals("c0501111111", text(details, R.id.cust_name_tv));
        ListView addresses = details.findViewById(R.id.list_view);
        assertEquals(2, addresses.getCount());
        // Answering no first and checking the record is unchanged shows that opening the dialog
        // alone deletes nothing.
        askToDelete(addresses, R.id.no_btn);
        assertEquals(2, read("Customers/1/0501111111", Customer.class).getZone().size());
        askToDelete(addresses, R.id.yes_btn);
        Customer saved = read("Customers/1/0501111111", Customer.class);
        // Deleting row 0 removed the first area, leaving Bur Dubai at index 0.
        assertEquals("Bur Dubai", saved.getZone().get(0).getArea_name());
        assertEquals(1, saved.getZone().size());
        assertEquals(1, addresses.getCount());
    }
}
