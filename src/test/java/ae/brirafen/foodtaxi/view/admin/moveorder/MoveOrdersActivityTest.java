/*
 * Tests the screen that moves last month's orders out of AllOrders into RESERVEDORDERS under a
 * MMyyyy key. The first test seeds three last-month orders over two restaurants, plus one order
 * from this month. It checks the per-restaurant counts, confirms the upload, and checks what moved
 * and what stayed. The second test plants an order that cannot be read and checks that loading
 * stops with a failure.
 */
package ae.brirafen.foodtaxi.view.admin.moveorder;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.*;

public class MoveOrdersActivityTest extends AdminTestKit {

    @Test
    public void listsLastMonthsOrdersByRestaurantAndArchivesThem() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -1);
        date.set(Calendar.DAY_OF_MONTH, 15);
        // This is the archive key for last month, the one the moved orders must land under.
        String key = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(date.getTime());
        order("a1", "r1", date.getTimeInMillis(), 3, false, "d1", 10f);
        order("a2", "r1", date.getTimeInMillis(), 3, false, "d1", 20f);
        order("b1", "r2", date.getTimeInMillis(), 3, false, "d1", 30f);
        date.add(Calendar.MONTH, 1);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.HOUR_OF_DAY, 12);  // this month, after last month's last working day
        // Order c1 is in r2 with status 0, and must stay in AllOrders.
        order("c1", "r2", date.getTimeInMillis(), 0, false, "", 40f);

        MoveOrdersActivity activity = Robolectric.buildActivity(MoveOrdersActivity.class).setup().get();
        flush();
        RecyclerView restaurants = list(activity, R.id.recycler_list_view);
        int total = 0;
        for (int i = 0; i < 2; i++) {
            // Two restaurant rows are read. Their counts, 2 for r1 and 1 for r2, must add to 3,
            // leaving c1 out.
            total += Integer.parseInt(((TextView) restaurants.getChildAt(i).findViewById(R.id.orders_tv)).getText().toString());
        }
        assertEquals(3, total);

        activity.findViewById(R.id.upload_btn).performClick();
        confirm();
        // Orders a1 and a2 of r1 are stored as two indexed entries.
        assertEquals(2, read("RESERVEDORDERS/" + key + "/r1", Map.class).size());
        assertEquals("b1", read("RESERVEDORDERS/" + key + "/r2/0", Order.class).getOrder_id());
        // AllOrders keeps a single restaurant key, r2, holding only c1.
        assertEquals(1, read("AllOrders", Map.class).size());
        assertNotNull(read("AllOrders/r2/c1", Order.class));
        assertEquals(activity.getString(R.string.already_moved), text(activity, R.id.status_tv));
    }

    @Test
    public void anOrderThatCannotBeReadEndsTheLoadWithItsFailure() {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -1);
        date.set(Calendar.DAY_OF_MONTH, 15);
        order("a1", "r1", date.getTimeInMillis(), 3, false, "d1", 10f);
        // Order a2 exists only as this one field, holding text where a number is expected.
        db("AllOrders/r1/a2/order_status").setValue("delivered");  // not a number: the order can't be read

        MoveOrdersActivity activity = Robolectric.buildActivity(MoveOrdersActivity.class).setup().get();
        flush();
        // The refresh spinner is stopped even though the load failed.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing());
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.not_found), text(activity, R.id.status_tv));
    }
}
