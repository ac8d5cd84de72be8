package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.autoaddress.AutoAddressPresenter;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CustomersActivityTest extends AdminTestKit {

    /** A customer as the new-order page saves it (AutoAddressPresenter, Customers/<origin>/<mobile>). */
    private static void saveCustomer(String origin, String name, String mobile, String... areas) {
        Customer customer = new Customer();
        customer.setName(name);
        customer.setMobile(mobile);
        for (String area : areas) {
            Zone zone = new Zone();
            zone.setZone_no(2);
            zone.setArea_name(area);
            zone.setAddress("Villa " + area);
            customer.getZone().add(zone);
        }
        new AutoAddressPresenter(null, origin).sendCustomerInfo(customer, false);
    }

    @Test
    public void listsTheSavedCustomersAndDeletesAnAddressWhenConfirmed() {
        signInAdmin();
        saveCustomer("1", "Omar", "0501111111", "Karama", "Bur Dubai");
        saveCustomer("2", "Lina", "0502222222", "Al Nahda");
        settle();

        CustomersActivity activity = Robolectric.buildActivity(CustomersActivity.class).setup().get();
        settle();
        RecyclerView customers = list(activity, R.id.recycler_list_view);
        assertEquals(2, customers.getChildCount());
        assertEquals("Omar", ((TextView) customers.getChildAt(0).findViewById(R.id.name_tv)).getText().toString());
        assertEquals("0502222222", ((TextView) customers.getChildAt(1).findViewById(R.id.mobile_tv)).getText().toString());

        customers.getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CustomerDetailsActivity details = Robolectric.buildActivity(CustomerDetailsActivity.class, intent).setup().get();
        settle();
        assertEquals("Omar", ((TextView) details.findViewById(R.id.cust_name_tv)).getText().toString());
        ListView addresses = details.findViewById(R.id.list_view);
        assertEquals(2, addresses.getCount());

        // asked first: "no" keeps it, "yes" removes it
        addresses.getAdapter().getView(0, null, addresses).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) ask.findViewById(R.id.desc_tv)).getText().toString().contains("Karama"));
        ask.findViewById(R.id.no_btn).performClick();
        settle();
        assertEquals(2, value("Customers/1/0501111111", Customer.class).getZone().size());
        addresses.getAdapter().getView(0, null, addresses).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        settle();
        Customer saved = value("Customers/1/0501111111", Customer.class);
        assertEquals(1, saved.getZone().size());
        assertEquals("Bur Dubai", saved.getZone().get(0).getArea_name());
        assertEquals(1, addresses.getCount());
        assertEquals(null, value("Customers/0501111111", Customer.class));
    }
}
