/*
 * Starts OrderReceiveService as the system would and checks that data already under AllOrders
 * posts nothing. An order added afterwards posts exactly one notification with a fixed title and
 * text and an immutable content intent. After the service is destroyed, a further order posts
 * nothing.
 */
package ae.brirafen.foodtaxi.firebase;

import ae.brirafen.foodtaxi.view.driver.DriverTestData;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderReceiveServiceTest extends DriverTestData {

    @Test
    public void aChangeUnderAllOrdersAfterTheFirstSnapshotPostsTheNewOrderNotification() {
        save(order("rest1", "before", System.currentTimeMillis(), 0, "", 1));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OrderReceiveService.class);
        // Flags 0 and start id 1 stand for a first plain start.
        ServiceController<OrderReceiveService> service = Robolectric.buildService(OrderReceiveService.class, start)
                .create().startCommand(0, 1);
        flush();
        // The order saved before the start arrives with the first snapshot, which must not notify.
        assertTrue(notificationTitles().isEmpty());

        save(order("rest1", "new", System.currentTimeMillis(), 0, "", 1));
        flush();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Food Taxi", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new order or some order status changed.", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        // The tap intent of the notification must be an immutable PendingIntent.
        assertTrue(shadowOf(posted.get(0).contentIntent).isImmutable());

        service.destroy();
        // Clearing the earlier notification lets the last check see only what a change after
        // destroy posts.
        manager.cancelAll();
        save(order("rest1", "later", System.currentTimeMillis(), 0, "", 1));
        flush();
        assertTrue(notificationTitles().isEmpty());
    }
}
