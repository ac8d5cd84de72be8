/*
 * Writes one delivered order with every timeline date, a changed payment, a driver mobile, an
 * attachment and an origin zone. It opens the detail screen with the extras the list adapter sends
 * and checks what the screen shows. It then checks the intent each button starts: call, location,
 * attachment and comments.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.view.common.*;
import ae.brirafen.foodtaxi.view.customer.CustomerLocationActivity;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AdminOrderDetailActivityTest extends AdminTestKit {

    @Test
    public void showsTimelinePaymentsDriverAndOpensCallLocationAttachmentComments() {
        long now = System.currentTimeMillis();
        Order order = order("o1", "r1", now - 3600000, 3, false, "d1", 20f, 5f);
        order.setAccepted_date(now - 3000000);
        order.setFood_ready(true);
        order.setPicked_date(now - 1800000);
        order.setDelivered_date(now - 600000);
        PaymentMethod changed = order.getPayment_details().getPayment_methods().get(1);
        changed.setChanged(true);
        changed.setWhyChanged("no cash");
        order.getDriver_info().setMobile("0501234567");
        order.setAttachment("file:/tmp/o1.jpg");
        order.getRestaurant_info().getOther_details().getOriginPoint().setZone_no(3);
        // The order is written before the screen starts, so its first read finds it.
        db("AllOrders/r1/o1").setValue(order);

        // the extras AdminOrderListAdapter puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminOrderDetailActivity.class)
                .putExtra("order_id", "o1").putExtra("rest_id", "r1").putExtra("order_date", now);
        AdminOrderDetailActivity activity = Robolectric.buildActivity(AdminOrderDetailActivity.class, intent).setup().get();
        flush();
        assertEquals("Driver d1", text(activity, R.id.driver_name_tv));
        for (int id : new int[]{R.id.accepted_tv, R.id.ready_tv, R.id.picked_tv, R.id.delivered_tv}) {
            // Each step is selected because its date is set, or food_ready is true for the ready
            // step.
            assertTrue(activity.findViewById(id).isSelected());
        }
        // The total adds the two payment amounts, 20 + 5 = 25.0.
        assertEquals("Total amount is 25.0 AED", text(activity, R.id.total_amount_tv));
        RecyclerView payments = list(activity, R.id.pm_list_view);
        payments.getChildAt(1).findViewById(R.id.list_item).performClick();
        // Only the changed second payment shows a reason, taken from whyChanged.
        assertTrue(dialogMessage().endsWith("Reason: no cash"));

        // With the call permission granted, the button goes straight to a confirm dialog; OK then
        // dials the driver's mobile.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.driver_call_btn).performClick();
        pressOk();
        assertEquals("tel:0501234567", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.location_btn).performClick();
        Intent location = started(activity, CustomerLocationActivity.class);
        assertEquals("050o1", location.getStringExtra("customer_id"));
        // origin_point carries the zone number 3 set on the restaurant's origin point above.
        assertEquals(3, location.getIntExtra("origin_point", 0));
        activity.findViewById(R.id.attachment_btn).performClick();
        assertEquals("file:/tmp/o1.jpg", started(activity, AttachmentViewActivity.class).getStringExtra("url"));
        activity.findViewById(R.id.comment_btn).performClick();
        Intent comments = started(activity, OrderCommentsActivity.class);
        assertEquals("o1", comments.getStringExtra("order_id"));
        // The invoice number is the one the helper set in the order's payment details.
        assertEquals("INVo1", comments.getStringExtra("invoice"));
    }
}
