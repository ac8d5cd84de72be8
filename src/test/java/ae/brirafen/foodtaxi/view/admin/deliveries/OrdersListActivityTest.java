/*
 * Robolectric tests for the admin's month-by-month order history. Each test seeds orders through
 * AdminTestKit.order, opens OrdersListActivity the way the month list does, and then drives the
 * screen. It works the restaurant strip, the driver, date and status filters, printing and
 * deletion. It reads back the order count, the sale total and the rows shown. The last test reads
 * an earlier month from the RESERVEDORDERS archive instead of AllOrders.
 */
package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.app.*;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;

public class OrdersListActivityTest extends AdminTestKit {

    /** OrdersListActivity as OrderHistoryListActivity opens it for the month at position. */
    private static OrdersListActivity openMonth(int position) {
        // Tapping the month row makes the month list start OrdersListActivity, and that started
        // intent is then used to build the real screen. The tests treat position 0 as the current
        // month and position 11 as eleven months back.
        OrderHistoryListActivity months = Robolectric.buildActivity(OrderHistoryListActivity.class).setup().get();
        ListView list = months.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        OrdersListActivity activity = Robolectric.buildActivity(OrdersListActivity.class,
                started(months, OrdersListActivity.class)).setup().get();
        // Lets the database reads and background work finish, so the totals are filled before the
        // caller asserts.
        flush();
        return activity;
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void currentMonthWithTotalsFiltersDeleteAndPrint() {
        String d1 = user("d1", "Driver", new DriverDetailsModel());
        String d2 = user("d2", "Driver", new DriverDetailsModel());
        db("UsersProfile/" + d2 + "/blocked").setValue(true);
        // day2 is exactly one day, 86,400,000 ms, after day1, so the two days can be told apart by
        // the date filter.
        long day1 = monthDayNoon(System.currentTimeMillis(), 0, 1), day2 = day1 + 24 * 3600000L;
        order("o1", "r1", day1, 3, false, d1, 10f, 5f);
        // o2 is saved with no payment amounts, then rewritten at the same path with bill_cost 20.
        // The totals below count it as 20.
        Order old = order("o2", "r1", day2, 3, false, d1);
        old.setBill_no(3);
        old.setBill_cost(20f);
        db("AllOrders/r1/o2").setValue(old);
        // Order o3 is the only cancelled order and sits in r2, an hour into day2, driven by the
        // blocked driver d2.
        order("o3", "r2", day2 + 3600000L, 1, true, d2, 7f);

        OrdersListActivity activity = openMonth(0);
        assertEquals("3", text(activity, R.id.orders_tv));
        // The total is 42.0 = o1's 10 + 5, plus o2's 20, plus o3's 7.
        assertEquals("42.0", text(activity, R.id.sale_tv));
        RecyclerView restaurants = list(activity, R.id.history_list_view);
        restaurants.getChildAt(0).performClick();  // r1: 2 orders
        flush();
        // Only r1's orders are left: 15 + 20 = 35.0.
        assertEquals("35.0", text(activity, R.id.sale_tv));
        // A second tap on the same restaurant drops that filter again.
        restaurants.getChildAt(0).performClick();

        // drivers: "All" and the active one (the blocked one was not asked for)
        activity.findViewById(R.id.driver_tv).performClick();
        assertEquals(2, latest().getListView().getCount());
        // Item 1 is d1, who drives o1 and o2, so the count becomes 2.
        chooseItem(1);
        assertEquals("2", text(activity, R.id.orders_tv));
        activity.findViewById(R.id.driver_tv).performClick();
        // Item 0, "All", clears the driver filter so the date filter below sees all three orders.
        chooseItem(0);

        activity.findViewById(R.id.date_btn).performClick();
        // Both date pickers get day2, so only that day's orders remain: o2's 20 + o3's 7 = 27.0.
        pickDate(day2);
        pickDate(day2);
        assertEquals("27.0", text(activity, R.id.sale_tv));

        activity.findViewById(R.id.filter_btn).performClick();
        chooseItem(4);  // Cancelled
        pressOk();
        // The date filter still holds, and o3 is its only cancelled order.
        assertEquals("1", text(activity, R.id.orders_tv));

        RecyclerView orders = list(activity, R.id.recycler_list_view);
        orders.getChildAt(0).performClick();
        // Tapping a row opens the print page for that order's id.
        assertEquals("o3", started(activity, PrintOrderActivity.class).getStringExtra("order_id"));
        orders.getChildAt(0).performLongClick();
        pressOk();
        // A long press asks for confirmation, and OK removes the order from its own restaurant's
        // node.
        assertNull(read("AllOrders/r2/o3", Order.class));
        assertEquals("0", text(activity, R.id.orders_tv));
    }

    @Test
    public void aFilterPickedWhileTheLastOneStillRunsCountsEachOrderOnce() {
        // The order has no driver and a single 10 amount.
        order("o1", "r1", monthDayNoon(System.currentTimeMillis(), 0, 1), 3, false, "", 10f);
        OrdersListActivity activity = openMonth(0);
        // The latch keeps this runnable blocked, so the tasks started by both taps queue up behind
        // it until countDown.
        final CountDownLatch busy = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {  // the tasks wait behind a running one
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        RecyclerView restaurants = list(activity, R.id.history_list_view);
        restaurants.getChildAt(0).performClick();  // r1, then all again
        restaurants.getChildAt(0).performClick();
        busy.countDown();
        // Only now do both queued filter tasks run, one after the other.
        flush();
        assertEquals("1", text(activity, R.id.orders_tv));
        assertEquals("10.0", text(activity, R.id.sale_tv));
        // The order appears once in the count, the total and the adapter, not once per task.
        assertEquals(1, list(activity, R.id.recycler_list_view).getAdapter().getItemCount());
    }

    @Test
    public void aMonthOfManyRestaurantsSortsTheirStripByOrders() {
        long day1 = monthDayNoon(System.currentTimeMillis(), 0, 1);
        // Restaurant rN gets N % 3 + 1 orders, so the counts run 1, 2, 3 over 64 restaurants, 127
        // orders in all. n keeps each order id unique.
        int n = 0;
        for (int rest = 0; rest < 64; rest++) {
            for (int i = 0; i <= rest % 3; i++) {
                order("o" + n++, "r" + rest, day1, 3, false, "", 1f);
            }
        }
        RecyclerView restaurants = list(openMonth(0), R.id.history_list_view);  // sorting no longer throws
        // The first strip item shows 3, the largest count.
        assertEquals("3", ((TextView) restaurants.getChildAt(0).findViewById(R.id.total_orders_tv)).getText().toString());
    }

    @Test
    public void anEarlierMonthComesFromTheArchiveAndIsDeletedThere() {
        Calendar month = Calendar.getInstance();
        // Day 10 is set before stepping back, so the day exists in every month.
        month.set(Calendar.DAY_OF_MONTH, 10);
        month.add(Calendar.MONTH, -11);
        // MMyyyy of that month is the key the archive is stored under.
        String key = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(month.getTime());
        Order archived = order("x1", "r1", month.getTimeInMillis(), 1, true, "", 12f);
        // The order is removed from AllOrders and written at index 0 under the month key, so the
        // screen can only find it in the archive.
        db("AllOrders/r1/x1").setValue(null);
        db("RESERVEDORDERS/" + key + "/r1/0").setValue(archived);

        OrdersListActivity activity = openMonth(11);
        assertEquals("12.0", text(activity, R.id.sale_tv));
        list(activity, R.id.recycler_list_view).getChildAt(0).performLongClick();
        pressOk();
        // Deleting an archived order removes it from its archive path.
        assertNull(read("RESERVEDORDERS/" + key + "/r1/0", Order.class));
    }
}
