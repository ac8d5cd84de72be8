package ae.brirafen.foodtaxi.view.admin.moveorder;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class MoveOrdersActivityTest extends AdminTestKit {

    @Test
    public void listsLastMonthsOrdersByRestaurantAndArchivesThem() {
        signInAdmin();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.set(Calendar.HOUR_OF_DAY, 12);
        String key = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(lastMonth.getTime());
        long old = lastMonth.getTimeInMillis();
        order("a1", "r1", old, 3, false, "d1", 10f);
        order("a2", "r1", old + 60000, 3, false, "d1", 20f);
        order("b1", "r2", old, 3, false, "d1", 30f);
        lastMonth.add(Calendar.MONTH, 1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);  // this month's 1st, noon: after last month's working days
        order("c1", "r2", lastMonth.getTimeInMillis(), 0, false, "", 40f);

        MoveOrdersActivity activity = Robolectric.buildActivity(MoveOrdersActivity.class).setup().get();
        settle();
        RecyclerView restaurants = list(activity, R.id.recycler_list_view);
        assertEquals(2, restaurants.getChildCount());
        int total = 0;
        for (int i = 0; i < 2; i++) {
            total += Integer.parseInt(((TextView) restaurants.getChildAt(i).findViewById(R.id.orders_tv)).getText().toString());
        }
        assertEquals(3, total);

        activity.findViewById(R.id.upload_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        settle();

        assertEquals(2, value("RESERVEDORDERS/" + key + "/r1", Map.class).size());
        assertEquals("b1", value("RESERVEDORDERS/" + key + "/r2/0", Order.class).getOrder_id());
        assertNull(value("AllOrders/r1", Map.class));
        assertNull(value("AllOrders/r2/b1", Order.class));
        assertEquals("c1", value("AllOrders/r2/c1", Order.class).getOrder_id());
        assertEquals(0, list(activity, R.id.recycler_list_view).getChildCount());
        assertEquals(activity.getString(R.string.already_moved), ((TextView) activity.findViewById(R.id.status_tv)).getText().toString());
    }
}
