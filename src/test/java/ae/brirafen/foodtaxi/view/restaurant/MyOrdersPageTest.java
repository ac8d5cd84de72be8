/*
 * Tests the restaurant's order history tab. By default it shows today's delivered and cancelled
 * orders, and its status and date filters narrow that list. The filters must still work after the
 * home screen is recreated, and an unreadable order must fail both order tabs. Orders are written
 * with writeOrder, the tab is reached through the bottom navigation, and its fragment is found by
 * tag "2".
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;

import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class MyOrdersPageTest extends RestaurantTestData {

    private RestaurantHomeActivity mActivity;

    private View myOrders() {
        ((BottomNavigationView) mActivity.findViewById(R.id.navigation_view)).setSelectedItemId(R.id.nav_my_orders);
        flush();
        // The fragment is looked up by tag after each selection, so a recreated activity yields
        // its new fragment.
        return mActivity.getSupportFragmentManager().findFragmentByTag("2").getView();
    }

    private void filter(int button, int item) {
        mActivity.findViewById(button).performClick();
        chooseItem(item);
    }

    @Test
    public void deliveredAndCancelledOrdersByStatusAndDay() {
        long noon = workingDayNoon(0);
        writeOrder("2001", 3, false, noon, "Cash");
        writeOrder("2002", 3, false, noon + 60000, "Online");
        writeOrder("2003", 1, true, noon + 120000, "Credit Card");
        writeOrder("2004", 1, false, noon + 180000, "Cash");
        writeOrder("2005", 0, true, workingDayNoon(1), "Cash");

        mActivity = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        View page = myOrders();
        // 2004 has status 1 and is not cancelled, and 2005 is from the previous day, so neither is
        // in today's default list.
        assertEquals(Arrays.asList("2001", "2002", "2003"), invoicesShown(page));

        // status filter items: All, Pending, Accepted, Picked, Delivered, Cancelled, Online, Cash
        List<?>[] expected = {Arrays.asList("2001", "2002", "2003"), Collections.emptyList(), Collections.emptyList(),
                Collections.emptyList(), Arrays.asList("2001", "2002"), Collections.singletonList("2003"),
                Collections.singletonList("2002"), Collections.singletonList("2001")};
        // Going from the last item back to the first leaves the All item applied, so the date
        // filter below starts with no status filter.
        for (int item = expected.length - 1; item >= 0; item--) {
            filter(R.id.status_filter_btn, item);
            assertEquals("status item " + item, expected[item], invoicesShown(page));
        }

        filter(R.id.date_filter_btn, 1);
        // Date item 1 shows the previous day, which holds only the cancelled 2005.
        assertEquals(Collections.singletonList("2005"), invoicesShown(page));

        // the admin deletes yesterday's cancelled order: nothing is left to show
        db("AllOrders/" + mUid + "/2005").setValue(null);
        // Flushing delivers the deletion to the open page, which then shows the no-orders message.
        flush();
        TextView status = page.findViewById(R.id.status_tv);
        assertEquals(Collections.emptyList(), invoicesShown(page));
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(mActivity.getString(R.string.no_order_found), status.getText().toString());
    }

    @Test
    public void theFiltersWorkOnARecreatedHomeScreen() {
        writeOrder("2001", 3, false, workingDayNoon(0), "Cash");
        writeOrder("2003", 1, true, workingDayNoon(0), "Cash");
        ActivityController<RestaurantHomeActivity> home = Robolectric.buildActivity(RestaurantHomeActivity.class).setup();
        mActivity = home.get();
        myOrders();
        // Recreating the activity after the tab was opened checks that the filter buttons reach
        // the fragment of the new activity.
        home.recreate();
        mActivity = home.get();
        View page = myOrders();
        filter(R.id.status_filter_btn, 5);
        assertEquals(Collections.singletonList("2003"), invoicesShown(page));
    }

    @Test
    public void anOrderThatCannotBeReadFailsTheLoadOfBothOrderPages() {
        writeOrder("2001", 3, false, workingDayNoon(0), "Cash");
        // A string where a creation date is expected makes order 2002 unreadable.
        db("AllOrders/" + mUid + "/2002/order_creation_date").setValue("today");
        mActivity = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        // Tag "0" is the other order tab. Both tabs show the same failure text rather than a list
        // without 2002.
        for (View page : new View[]{myOrders(), mActivity.getSupportFragmentManager().findFragmentByTag("0").getView()}) {
            assertEquals("Failed:- Can't get order list", ((TextView) page.findViewById(R.id.status_tv)).getText().toString());
        }
    }
}
