package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.Order;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import ae.brirafen.foodtaxi.model.Zone;
import android.widget.CheckBox;
import android.widget.EditText;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.admin.deliveries.OrderHistoryListActivity;
import ae.brirafen.foodtaxi.view.admin.moveorder.MoveOrdersActivity;
import ae.brirafen.foodtaxi.view.admin.users.UsersListActivity;
import ae.brirafen.foodtaxi.view.customer.CustomersActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;
import com.google.firebase.auth.FirebaseAuth;
import org.robolectric.shadows.ShadowLooper;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AdminActivityTest extends AdminTestKit {

    @Test
    public void todaysOrdersWithCountSaleFilterDriversAndDelete() {
        signInAdmin();
        String d1 = createUser("d1@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        String d2 = createUser("d2@foodtaxi.ae", "secret1", "Driver", new DriverDetailsModel());
        long noon = workingDayNoon().getTimeInMillis();
        order("o1", "r1", noon, 1, false, d1, 10f, 5f);
        Order old = order("o2", "r1", noon + 60000, 2, false, d1);
        old.setBill_no(7);
        old.setBill_cost(30f);
        db("AllOrders/r1/o2").setValue(old);
        order("o3", "r2", noon + 120000, 0, false, "", 8f);
        order("o4", "r2", noon + 180000, 1, true, d2, 4f);
        order("o5", "r2", noon - 24 * 3600000L, 3, false, d2, 100f);

        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
        AdminActivity activity = controller.get();
        settle();
        assertEquals("4", ((TextView) activity.findViewById(R.id.orders_tv)).getText().toString());
        assertEquals("57.00", ((TextView) activity.findViewById(R.id.sale_tv)).getText().toString());
        RecyclerView drivers = list(activity, R.id.driver_list_view);
        assertEquals(2, drivers.getAdapter().getItemCount());
        assertEquals("2", ((TextView) drivers.getChildAt(0).findViewById(R.id.orders_tv)).getText().toString());

        // a profile changes: the strip still holds each driver once
        createUser("r9@foodtaxi.ae", "secret1", "Restaurant", null);
        settle();
        drivers = list(activity, R.id.driver_list_view);
        assertEquals(2, drivers.getAdapter().getItemCount());

        // tap the busy driver: only his orders
        drivers.getChildAt(0).performClick();
        assertEquals("2", text(activity, R.id.orders_tv));
        assertEquals("45.00", text(activity, R.id.sale_tv));
        drivers.getChildAt(0).performClick();
        assertEquals("4", text(activity, R.id.orders_tv));

        // status filter: Pending + Cancelled, remembered by the next start
        activity.findViewById(R.id.status_filter_btn).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getChildAt(0), 0, 0);
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("2", text(activity, R.id.orders_tv));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AdminActivity.class).setup();
        activity = controller.get();
        settle();
        assertEquals("2", text(activity, R.id.orders_tv));
        assertEquals("12.00", text(activity, R.id.sale_tv));

        // long-press: the pending order is kept, the cancelled one is asked for and deleted
        RecyclerView orders = list(activity, R.id.recycler_list_view);
        orders.getChildAt(1).performLongClick();  // o3, pending (newest first: o4, o3)
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        orders.getChildAt(0).performLongClick();
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertNull(value("AllOrders/r2/o4", Order.class));
        assertNotNull(value("AllOrders/r2/o3", Order.class));
        assertEquals("1", text(activity, R.id.orders_tv));

        list(activity, R.id.recycler_list_view).getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdminOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("o3", detail.getStringExtra("order_id"));
        assertEquals("r2", detail.getStringExtra("rest_id"));
    }

    @Test
    public void zonesFromTheDrawerListAndSearchAreasByTab() {
        signInAdmin();
        AdminActivity admin = Robolectric.buildActivity(AdminActivity.class).setup().get();
        settle();
        Intent intent = shadowOf(drawer(admin, R.id.zone_btn)).getNextStartedActivity();
        AreaSelectionActivity zones = Robolectric.buildActivity(AreaSelectionActivity.class, intent).setup().get();
        ListView areas = zones.findViewById(R.id.list_view);
        assertEquals(zones.getResources().getStringArray(R.array.zone_1_array).length, areas.getCount());

        zones.findViewById(R.id.zone_2_tab).performClick();
        assertEquals(5, areas.getCount());
        ((SearchView) zones.findViewById(R.id.search_view)).setQuery("al ", false);
        assertEquals(2, areas.getCount());
        assertEquals("Al Nahda", ((Zone) areas.getItemAtPosition(1)).getArea_name());
    }

    /** Opens the drawer with its button and taps one of its items (Robolectric draws no frames:
     * the drawer's slide is run here as Android's frames would run it). */
    private AdminActivity drawer(AdminActivity activity, int button) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.menu_btn).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(button).performClick();
        slide(drawer);
        settle();
        return activity;
    }

    private static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    @Test
    public void drawerOpensEachScreenEditsTheAlertAndLogsOut() {
        signInAdmin();
        Notification alert = new Notification();
        alert.setTitle("Rain");
        alert.setMessage("Roads are slow");
        alert.setVisible(false);
        db("Notifications").setValue(alert);
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.notification_tv).getVisibility());

        Object[][] routes = {{R.id.users_btn, UsersListActivity.class}, {R.id.customers_btn, CustomersActivity.class},
                {R.id.zone_btn, AreaSelectionActivity.class}, {R.id.manage_btn, MoveOrdersActivity.class},
                {R.id.history_btn, OrderHistoryListActivity.class}};
        for (Object[] route : routes) {
            Intent next = shadowOf(drawer(activity, (Integer) route[0])).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), next.getComponent().getClassName());
        }

        Dialog editor = ShadowDialog.getLatestDialog();
        drawer(activity, R.id.notification_btn);
        assertNotSame(editor, editor = ShadowDialog.getLatestDialog());
        EditText title = editor.findViewById(R.id.title_edit);
        EditText message = editor.findViewById(R.id.message_edit);
        assertEquals("Rain", title.getText().toString());
        assertEquals("Roads are slow", message.getText().toString());
        message.setText("Roads are closed");
        ((CheckBox) editor.findViewById(R.id.checkbox)).setChecked(true);
        editor.findViewById(R.id.send_btn).performClick();
        settle();
        Notification saved = value("Notifications", Notification.class);
        assertEquals("Rain", saved.getTitle());
        assertEquals("Roads are closed", saved.getMessage());
        assertTrue(saved.isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notification_tv).getVisibility());
        assertEquals("Roads are closed", text(activity, R.id.notification_tv));

        drawer(activity, R.id.logout_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new LoginSession(activity).getSessionData());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
