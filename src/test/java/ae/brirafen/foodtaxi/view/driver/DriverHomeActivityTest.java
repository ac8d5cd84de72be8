/*
 * Exercises the driver home board against seeded orders. The first test saves seven orders after a
 * working-day noon, covering several statuses, another driver, another city and the previous day.
 * It checks the count, the notifications raised and their immutable intents, and newest-first
 * ordering. It also checks the extras a row click passes to the detail screen, and that the
 * filter's second choice switches to yesterday's single order. The second test writes a block
 * message and flag to the signed-in driver's profile while the screen is open, and checks that the
 * dialog's OK logs out and returns to login.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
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

    @Test
    public void boardListsTodaysCityOrdersNotifiesAndFiltersYesterday() {
        UserModel me = signedInDriver("driver", 1, false);
        String uid = me.getuId();
        // Orders are spaced a minute apart after noon, so newest-first order in the list is fixed.
        long noon = workingDayNoon(0);
        save(order("rest1", "pending", noon + 60000, 0, "", 1));
        Order ready = order("rest1", "ready", noon + 120000, 1, uid, 1);
        ready.setFood_ready(true);
        save(ready);
        Order cancelled = order("rest2", "cancelled", noon + 180000, 1, uid, 1);
        cancelled.setCancelled(true);
        save(cancelled);
        save(order("rest2", "delivered", noon + 240000, 3, uid, 1));
        save(order("rest2", "othersOrder", noon + 300000, 1, "someoneElse", 1));
        save(order("rest2", "otherCity", noon + 360000, 0, "", 2));
        save(order("rest1", "yesterday", workingDayNoon(1) + 420000, 0, "", 1));

        DriverHomeActivity activity = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        flush();

        assertEquals("4", text(activity, R.id.total_order_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.tracking_btn).getVisibility());
        // A set is compared, so the posting order is not checked; only three orders raise a
        // notification, and none comes from the delivered, other driver's, other city's or
        // yesterday's order.
        assertEquals(new HashSet<>(Arrays.asList("New order from Rest rest1", "Your order is ready in Rest rest1",
                "Your order cancelled from Rest rest2")), new HashSet<>(notificationTitles()));
        for (Notification posted : shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Each posted notification's tap intent must be an immutable PendingIntent.
            assertTrue(shadowOf(posted.contentIntent).isImmutable());
        }

        RecyclerView list = list(activity, R.id.recycler_list_view);
        // newest first
        assertEquals("Customer delivered", ((TextView) list.getChildAt(0).findViewById(R.id.customer_name_tv)).getText().toString());
        // The top row opens the detail screen with both the order id and the restaurant uid, which
        // the detail screen needs to find AllOrders/<restaurant>/<order>.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriverOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("delivered", detail.getStringExtra("order_id"));
        assertEquals("rest2", detail.getStringExtra("restaurant_id"));

        activity.findViewById(R.id.filter_btn).performClick();
        // Filter item 1 is yesterday, confirmed by the date label, and it holds only the order
        // dated the previous working day.
        chooseItem(1);
        assertEquals("Yesterday", text(activity, R.id.date_tv));
        assertEquals("1", text(activity, R.id.total_order_tv));
    }

    @Test
    public void blockedProfileShowsTheBlockDialogWhoseLogoutGoesToLogin() {
        UserModel me = signedInDriver("driver", 1, false);
        DriverHomeActivity activity = Robolectric.buildActivity(DriverHomeActivity.class).setup().get();
        flush();

        // The message is written before the flag, so the dialog raised on blocked carries it.
        db("UsersProfile/" + me.getuId() + "/blockMessage").setValue("Visa expired");
        db("UsersProfile/" + me.getuId() + "/blocked").setValue(true);
        flush();
        Dialog block = ShadowDialog.getLatestDialog();
        assertTrue(block.isShowing());
        assertEquals("Visa expired", dialogMessage());
        pressOk();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Logout leaves no session data and finishes the home screen, so going back does not
        // return to it.
        assertNull(new LoginSession(activity).getSessionData());
        assertTrue(activity.isFinishing());
    }
}
