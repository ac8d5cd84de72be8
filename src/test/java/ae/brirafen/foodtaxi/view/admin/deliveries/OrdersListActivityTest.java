package ae.brirafen.foodtaxi.view.admin.deliveries;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrdersListActivityTest extends AdminTestKit {

    /** OrdersListActivity as OrderHistoryListActivity opens it for the month at position. */
    private static OrdersListActivity openMonth(int position) {
        OrderHistoryListActivity months = Robolectric.buildActivity(OrderHistoryListActivity.class).setup().get();
        ListView list = months.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(position), position, position);
        Intent intent = shadowOf(months).getNextStartedActivity();
        OrdersListActivity activity = Robolectric.buildActivity(OrdersListActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void pickDay(int day) {
        Dialog picker = ShadowDialog.getLatestDialog();
        DatePicker date = picker.findViewById(R.id.date_picker);
        date.updateDate(date.getYear(), date.getMonth(), day);
        picker.findViewById(R.id.ok_btn).performClick();
    }

    @Test
    public void currentMonthWithTotalsFiltersDeleteAndPrint() {
        signInAdmin();
        String d1 = createUser("d1@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        String d2 = createUser("d2@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        db("UsersProfile/" + d2 + "/blocked").setValue(true);
        Calendar day1 = Calendar.getInstance();
        day1.set(Calendar.DAY_OF_MONTH, 1);
        day1.set(Calendar.HOUR_OF_DAY, 12);
        long noon1 = day1.getTimeInMillis(), noon2 = noon1 + 24 * 3600000L;
        order("o1", "r1", noon1, 3, false, d1, 10f, 5f);
        Order old = order("o2", "r1", noon2, 3, false, d1);
        old.setBill_no(3);
        old.setBill_cost(20f);
        db("AllOrders/r1/o2").setValue(old);
        order("o3", "r2", noon2 + 3600000L, 1, true, d2, 7f);

        OrdersListActivity activity = openMonth(0);
        assertEquals("3", text(activity, R.id.orders_tv));
        assertEquals("42.0", text(activity, R.id.sale_tv));

        // restaurant strip: r1 first (2 orders); tap to filter, tap again for all
        RecyclerView restaurants = list(activity, R.id.history_list_view);
        assertEquals(2, restaurants.getChildCount());
        restaurants.getChildAt(0).performClick();
        settle();
        assertEquals("35.0", text(activity, R.id.sale_tv));
        restaurants.getChildAt(0).performClick();
        settle();

        // driver filter: "All" and the active driver (the blocked one was not asked for)
        activity.findViewById(R.id.driver_tv).performClick();
        AlertDialog drivers = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, drivers.getListView().getCount());
        shadowOf(drivers).clickOnItem(1);
        settle();
        assertEquals("Driver d1@foodtaxi.ae", text(activity, R.id.driver_tv));
        assertEquals("2", text(activity, R.id.orders_tv));
        activity.findViewById(R.id.driver_tv).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        settle();

        // day range: the 2nd only
        activity.findViewById(R.id.date_btn).performClick();
        pickDay(2);
        pickDay(2);
        settle();
        assertEquals("2", text(activity, R.id.orders_tv));
        assertEquals("27.0", text(activity, R.id.sale_tv));

        // status filter: cancelled
        activity.findViewById(R.id.filter_btn).performClick();
        AlertDialog status = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(status).clickOnItem(4);
        status.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("1", text(activity, R.id.orders_tv));

        // a tap opens PrintOrderActivity; a long-press deletes the cancelled order
        RecyclerView orders = list(activity, R.id.recycler_list_view);
        orders.getChildAt(0).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintOrderActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("o3", print.getStringExtra("order_id"));
        assertEquals("r2", print.getStringExtra("rest_id"));
        orders.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(value("AllOrders/r2/o3", Order.class));
        assertEquals("0", text(activity, R.id.orders_tv));
    }

    @Test
    public void aMonthOfManyRestaurantsSortsTheirStripByOrders() {
        signInAdmin();
        Calendar day1 = Calendar.getInstance();
        day1.set(Calendar.DAY_OF_MONTH, 1);
        day1.set(Calendar.HOUR_OF_DAY, 12);
        int n = 0;
        for (int rest = 0; rest < 64; rest++) {
            for (int i = 0; i <= rest % 3; i++) {
                order("o" + n++, "r" + rest, day1.getTimeInMillis(), 3, false, "", 1f);
            }
        }
        OrdersListActivity activity = openMonth(0);
        assertEquals(String.valueOf(n), text(activity, R.id.orders_tv));
        RecyclerView restaurants = list(activity, R.id.history_list_view);
        assertEquals(64, restaurants.getAdapter().getItemCount());
        assertEquals("3", ((TextView) restaurants.getChildAt(0).findViewById(R.id.total_orders_tv)).getText().toString());
    }

    @Test
    public void anEarlierMonthComesFromTheArchiveAndIsDeletedThere() {
        signInAdmin();
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 10);
        month.set(Calendar.HOUR_OF_DAY, 12);
        month.add(Calendar.MONTH, -11);
        String key = new SimpleDateFormat("MMyyyy", Locale.ENGLISH).format(month.getTime());
        Order archived = order("x1", "r1", month.getTimeInMillis(), 1, true, "", 12f);
        db("AllOrders/r1/x1").setValue(null);
        db("RESERVEDORDERS/" + key + "/r1/0").setValue(archived);

        OrdersListActivity activity = openMonth(11);
        assertEquals("1", text(activity, R.id.orders_tv));
        assertEquals("12.0", text(activity, R.id.sale_tv));
        list(activity, R.id.recycler_list_view).getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(value("RESERVEDORDERS/" + key + "/r1/0", Order.class));
        assertEquals("0", text(activity, R.id.orders_tv));
    }
}
