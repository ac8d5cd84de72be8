/*
 * Checks that the customer-location screen saves this device's position for a customer and shows
 * it again when opened later. open() starts the screen with the customer's mobile, a Zone and an
 * origin point. The test presses save, which starts LocationActivity. It feeds that activity a
 * simulated GPS fix with permission granted, then hands its result back to the first screen. The
 * asserts cover the label, the toast and the coordinates stored at Customers/3/<mobile> beside the
 * existing name. They also check that a write to another customer raises no further toast.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Customer;
import ae.brirafen.foodtaxi.model.MyLocation;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.view.common.LocationActivity;
import ae.brirafen.foodtaxi.TestData;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CustomerLocationActivityTest extends TestData {

    // as DriverOrderDetailActivity (and the admin's order detail) start it
    private static CustomerLocationActivity open(String mobile, int originPoint) {
        // Zone number 2 and the area name only fill the zone extra; the saved node is keyed by the
        // origin point and the mobile, giving Customers/3/<mobile> here.
        Zone zone = new Zone();
        zone.setZone_no(2);
        zone.setArea_name("Marina");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerLocationActivity.class)
                .putExtra("customer_id", mobile).putExtra("zone_object", zone).putExtra("origin_point", originPoint);
        CustomerLocationActivity activity = Robolectric.buildActivity(CustomerLocationActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    private static String coordinates(Activity activity) {
        return text(activity, R.id.coordinates_tv);
    }

    @Test
    public void savesThisDevicesPointForTheCustomerAndShowsItNextTime() {
        Customer customer = new Customer();
        customer.setName("Sara");
        customer.setMobile("0501234567");
        db("Customers/3/0501234567").setValue(customer);

        CustomerLocationActivity activity = open("0501234567", 3);
        // Before any save the label shows the placeholder and the map button stays disabled, since
        // there is no point to open.
        assertEquals("No location saved for this customer.", coordinates(activity));
        assertFalse(activity.findViewById(R.id.open_map_btn).isEnabled());

        activity.findViewById(R.id.save_location_btn).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), ask.getComponent().getClassName());
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.08);
        here.setLongitude(55.14);
        // Permission and the simulated fix are in place before LocationActivity is built. Its
        // result code and intent are then passed back by hand, because Robolectric does not
        // deliver results between activities on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(here);
        LocationActivity device = Robolectric.buildActivity(LocationActivity.class, ask).setup().get();
        shadowOf(activity).receiveResult(ask, shadowOf(device).getResultCode(), shadowOf(device).getResultIntent());
        flush();

        assertEquals("25.08, 55.14", coordinates(activity));
        assertEquals("Location saved.", ShadowToast.getTextOfLatestToast());
        // Reading the same node as MyLocation and as Customer shows the coordinates were added to
        // the customer record without replacing its name.
        MyLocation saved = read("Customers/3/0501234567", MyLocation.class);
        assertEquals(25.08, saved.Latitude, 0);
        assertEquals(55.14, saved.Longitude, 0);
        assertEquals("Sara", read("Customers/3/0501234567", Customer.class).getName());
        // a later change to another customer is no new save
        db("Customers/3/0509999999").setValue(customer);
        flush();
        // The count includes the earlier save toast, so 1 means the still-open screen raised
        // nothing for the other customer.
        assertEquals(1, ShadowToast.shownToastCount());

        // A fresh screen for the same mobile and origin reads the stored point at start.
        assertEquals("25.08, 55.14", coordinates(open("0501234567", 3)));
    }
}
