/*
 * Covers the admin home screen. It checks today's order count and sale, the driver strip's filter,
 * the status filter kept across restarts, long-press delete, and failure on an order that can't be
 * read. It also checks that each drawer item opens its screen, the alert editor writes
 * Notifications and shows its banner, and logout ends both the Firebase sign-in and the saved
 * session.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.admin.deliveries.OrderHistoryListActivity;
import ae.brirafen.foodtaxi.view.admin.moveorder.MoveOrdersActivity;
import ae.brirafen.foodtaxi.view.admin.users.UsersListActivity;
import ae.brirafen.foodtaxi.view.customer.CustomersActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.*;
import android.support.v7.widget.SearchView;
import android.view.*;
import android.widget.*;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;

public class AdminActivityTest extends AdminTestKit {

    private static AdminActivity start() {
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        flush();
        return activity;
    }

    @Test
    public void todaysOrdersWithCountSaleFiltersDriverStripAndDelete() {
        signInAdmin();
        String d1 = user("d1", "Driver", new DriverDetailsModel());
        String d2 = user("d2", "Driver", new DriverDetailsModel());
        // Orders at noon of the current working day, a minute apart, so the list order is fixed.
        long noon = workingDayNoon(0);
        order("o1", "r1", noon, 1, false, d1, 10f, 5f);
        Order old = order("o2", "r1", noon + 60000, 2, false, d1);
        old.setBill_no(7);
        old.setBill_cost(30f);
        // o2 is rewritten with the old bill fields and no payment methods, so its sale comes from
        // bill_cost, 30.
        db("AllOrders/r1/o2").setValue(old);
        order("o3", "r2", noon + 120000, 0, false, "", 8f);
        order("o4", "r2", noon + 180000, 1, true, d2, 4f);
        order("o5", "r2", noon - 24 * 3600000L, 3, false, d2, 100f);  // the day before

        AdminActivity activity = start();
        // o5 lies outside the working day, leaving four; sale 57 = o1 10+5 + o2 30 + o3 8 + o4 4.
        assertEquals("4", text(activity, R.id.orders_tv));
        assertEquals("57.00", text(activity, R.id.sale_tv));
        RecyclerView drivers = list(activity, R.id.driver_list_view);
        // The first driver row is d1, with o1 and o2.
        assertEquals("2", ((TextView) drivers.getChildAt(0).findViewById(R.id.orders_tv)).getText().toString());
        user("r9", "Restaurant", null);  // a profile changes
        flush();
        // A change under UsersProfile reloads the drivers; the strip must be rebuilt, not appended
        // to.
        assertEquals(2, drivers.getAdapter().getItemCount());  // each driver once

        drivers.getChildAt(0).performClick();
        // Tapping d1 keeps only o1 and o2: 15 + 30 = 45.
        assertEquals("45.00", text(activity, R.id.sale_tv));
        drivers.getChildAt(0).performClick();
        // A second tap on the same driver clears the filter and all four orders count again.
        assertEquals("4", text(activity, R.id.orders_tv));

        // Pending + Cancelled, remembered by the next start
        activity.findViewById(R.id.status_filter_btn).performClick();
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 4 are ticked in the multi-choice list before OK.
        chooseItem(0);
        chooseItem(4);
        pressOk();
        activity.finish();
        activity = start();
        // After restart only o3 (8) and o4 (4) pass the saved filter: 12.00.
        assertEquals("12.00", text(activity, R.id.sale_tv));

        RecyclerView orders = list(activity, R.id.recycler_list_view);  // o4, o3
        orders.getChildAt(1).performLongClick();
        assertSame(filter, ShadowDialog.getLatestDialog());  // a pending order: no delete
        orders.getChildAt(0).performLongClick();
        pressOk();
        // OK in the delete dialog removes o4 from the database, not just from the list.
        assertNull(read("AllOrders/r2/o4", Order.class));
        assertEquals("1", text(activity, R.id.orders_tv));

        list(activity, R.id.recycler_list_view).getChildAt(0).performClick();
        assertEquals("r2", started(activity, AdminOrderDetailActivity.class).getStringExtra("rest_id"));
    }

    @Test
    public void anOrderThatCannotBeReadFailsTheListInsteadOfShowingPart() {
        signInAdmin();
        order("o1", "r1", workingDayNoon(0), 1, false, "", 10f);
        // o2 holds only a string status, so reading it as Order fails.
        db("AllOrders/r1/o2/order_status").setValue("picked");  // not a number: the order can't be read
        AdminActivity activity = start();
        assertEquals("Can't get order list", ShadowToast.getTextOfLatestToast());
        // The count stays 0 rather than showing the one readable order.
        assertEquals("0", text(activity, R.id.orders_tv));
    }

    /** Opens the drawer and taps one of its items; Robolectric draws no frames, so they are run here. */
    private static AdminActivity drawer(AdminActivity activity, int button) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_btn).performClick();
        // The open animation is run to its end before the drawer is checked and its item tapped.
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(button).performClick();
        // The closing slide finishes too, so the next call starts from a closed drawer.
        slide(drawer);
        return activity;
    }

    @Test
    public void drawerOpensEachScreenZonesTheAlertEditorAndLogsOut() {
        signInAdmin();
        Notification alert = new Notification();
        alert.setTitle("Rain");
        alert.setMessage("Roads are slow");
        db("Notifications").setValue(alert);
        AdminActivity activity = start();
        // The alert saved without visible set leaves the banner gone.
        assertEquals(View.GONE, activity.findViewById(R.id.notification_tv).getVisibility());

        // zones: the areas by zone tab, searched
        AreaSelectionActivity zones = Robolectric.buildActivity(AreaSelectionActivity.class,
                started(drawer(activity, R.id.zone_btn), AreaSelectionActivity.class)).setup().get();
        ListView areas = zones.findViewById(R.id.list_view);
        // The first tab lists the whole zone_1_array; the second tab holds five areas.
        assertEquals(zones.getResources().getStringArray(R.array.zone_1_array).length, areas.getCount());
        zones.findViewById(R.id.zone_2_tab).performClick();
        assertEquals(5, areas.getCount());
        ((SearchView) zones.findViewById(R.id.search_view)).setQuery("al ", false);
        // The filtered list of the search puts Al Nahda second.
        assertEquals("Al Nahda", ((Zone) areas.getItemAtPosition(1)).getArea_name());

        started(drawer(activity, R.id.users_btn), UsersListActivity.class);
        started(drawer(activity, R.id.customers_btn), CustomersActivity.class);
        started(drawer(activity, R.id.manage_btn), MoveOrdersActivity.class);
        started(drawer(activity, R.id.history_btn), OrderHistoryListActivity.class);

        drawer(activity, R.id.notification_btn);
        Dialog editor = ShadowDialog.getLatestDialog();
        assertEquals("Rain", ((TextView) editor.findViewById(R.id.title_edit)).getText().toString());
        ((TextView) editor.findViewById(R.id.message_edit)).setText("Roads are closed");
        ((CheckBox) editor.findViewById(R.id.checkbox)).setChecked(true);
        // With the checkbox ticked, send saves the alert as visible and the home banner appears
        // with the new message.
        editor.findViewById(R.id.send_btn).performClick();
        flush();
        Notification saved = read("Notifications", Notification.class);
        assertEquals("Roads are closed", saved.getMessage());
        assertTrue(saved.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_tv).getVisibility());
        assertEquals("Roads are closed", text(activity, R.id.notification_tv));

        drawer(activity, R.id.logout_btn);
        // Logout takes effect only after the confirm dialog's yes button.
        confirm();
        started(activity, LoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new LoginSession(activity).getSessionData());
    }
}
