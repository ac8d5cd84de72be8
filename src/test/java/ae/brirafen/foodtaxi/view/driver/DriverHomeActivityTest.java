package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverHomeActivityTest extends DriverTestData {

    private static String text(DriverHomeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void boardListsTodaysCityOrdersNotifiesAndFiltersYesterday() {
        UserModel me = signedInDriver("driver@foodtaxi.ae", 1, false);
        String uid = me.getuId();
        save(order("rest1", "pending", workingDayNoon(0, 1), 0, "", 1));
        Order ready = order("rest1", "ready", workingDayNoon(0, 2), 1, uid, 1);
        ready.setFood_ready(true);
        save(ready);
        Order cancelled = order("rest2", "cancelled", workingDayNoon(0, 3), 1, uid, 1);
        cancelled.setCancelled(true);
        save(cancelled);
        save(order("rest2", "delivered", workingDayNoon(0, 4), 3, uid, 1));
        save(order("rest2", "othersOrder", workingDayNoon(0, 5), 1, "someoneElse", 1));
        save(order("rest2", "otherCity", workingDayNoon(0, 6), 0, "", 2));
        save(order("rest1", "yesterday", workingDayNoon(1, 7), 0, "", 1));

        DriverHomeActivity activity = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        flush();

        assertEquals("4", text(activity, R.id.total_order_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.tracking_btn).getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("New order from Rest rest1", "Your order is ready in Rest rest1",
                "Your order cancelled from Rest rest2")), new HashSet<>(notificationTitles()));

        RecyclerView list = activity.findViewById(R.id.recycler_list_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        // newest first
        assertEquals("Customer delivered", ((TextView) list.getChildAt(0).findViewById(R.id.customer_name_tv)).getText().toString());
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("delivered", detail.getStringExtra("order_id"));
        assertEquals("rest2", detail.getStringExtra("restaurant_id"));

        activity.findViewById(R.id.filter_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        flush();
        assertEquals("Yesterday", text(activity, R.id.date_tv));
        assertEquals("1", text(activity, R.id.total_order_tv));
    }

    @Test
    public void blockedProfileShowsTheBlockDialogWhoseLogoutGoesToLogin() {
        UserModel me = signedInDriver("driver@foodtaxi.ae", 1, false);
        DriverHomeActivity activity = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        flush();

        db("UsersProfile/" + me.getuId() + "/blockMessage").setValue("Visa expired");
        db("UsersProfile/" + me.getuId() + "/blocked").setValue(true);
        flush();
        AlertDialog block = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(block.isShowing());
        assertEquals("Visa expired", ((TextView) block.findViewById(android.R.id.message)).getText().toString());
        block.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        flush();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(new LoginSession(activity).getSessionData());
        assertTrue(activity.isFinishing());
    }
}
