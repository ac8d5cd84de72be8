/*
 * Opens the migrations screen with two customers saved under the same first key. It then checks
 * that the progress text reads 2/0, where 2 matches the number of customers saved.
 */
package ae.brirafen.foodtaxi.view.migrations;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.TestData;

import org.junit.Test;
import org.robolectric.Robolectric;

import static ae.brirafen.foodtaxi.view.customer.CustomersActivityTest.saveCustomer;
import static org.junit.Assert.assertEquals;

public class MigrationsActivityTest extends TestData {

    @Test
    public void opensAndShowsTheCustomerCount() {
        saveCustomer("1", "0501111111");
        saveCustomer("1", "0502222222");
        MigrationsActivity activity = Robolectric.buildActivity(MigrationsActivity.class).setup().get();
        flush();
        assertEquals("2/0", text(activity, R.id.progress_tv));
    }
}
