/*
 * Checks the first page of the restaurant home, found under fragment tag "0", against orders with
 * different statuses. The orders are one minute apart: statuses 0 to 3, plus a cancelled one. Only
 * the three with status below 3 that are not cancelled are listed, and the first bottom-navigation
 * tab shows their count. A second test recreates the activity and checks that the new page reacts
 * to a later status change.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;

import android.support.design.internal.BottomNavigationMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ScheduledOrdersPageTest extends RestaurantTestData {

    @Test
    public void openOrdersAreListedAndCountedOnTheTab() {
        long noon = workingDayNoon(0);
        writeOrder("1001", 0, false, noon, "Cash");
        writeOrder("1002", 1, false, noon + 60000, "Cash");
        writeOrder("1003", 2, false, noon + 120000, "Online");
        writeOrder("1004", 3, false, noon + 180000, "Cash");
        writeOrder("1005", 0, true, noon + 240000, "Cash");

        RestaurantHomeActivity activity = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        flush();
        View page = activity.getSupportFragmentManager().findFragmentByTag("0").getView();
        // The count badge is inside the first item view of the BottomNavigationMenuView, which is
        // the first child of navigation_view.
        ViewGroup tab = (ViewGroup) ((BottomNavigationMenuView) ((ViewGroup) activity.findViewById(R.id.navigation_view)).getChildAt(0)).getChildAt(0);
        assertEquals(Arrays.asList("1001", "1002", "1003"), invoicesShown(page));
        assertEquals("3", ((TextView) tab.findViewById(R.id.tv)).getText().toString());

        // Moving 1003 to status 3 removes it from both the list and the badge, so the count goes
        // from 3 to 2.
        db("AllOrders/" + mUid + "/1003/order_status").setValue(3);
        flush();
        assertEquals(Arrays.asList("1001", "1002"), invoicesShown(page));
        assertEquals("2", ((TextView) tab.findViewById(R.id.tv)).getText().toString());
    }

    @Test
    public void aRecreatedHomeScreenListensOnlyThroughItsNewPage() {
        writeOrder("1001", 1, false, workingDayNoon(0), "Cash");
        ActivityController<RestaurantHomeActivity> home = Robolectric.buildActivity(RestaurantHomeActivity.class).setup();
        flush();
        home.recreate();
        flush();

        db("AllOrders/" + mUid + "/1001/order_status").setValue(3);
        flush();
        // The page is looked up again on the activity that recreate produced, not on the first
        // one.
        View page = home.get().getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals(Arrays.asList(), invoicesShown(page));
        // With no open orders left, the page shows its empty-state text instead of rows.
        assertEquals("No orders found", ((TextView) page.findViewById(R.id.status_tv)).getText().toString());
    }
}
