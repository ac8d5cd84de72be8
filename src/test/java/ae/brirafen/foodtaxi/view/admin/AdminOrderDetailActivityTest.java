package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.customer.CustomerLocationActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdminOrderDetailActivityTest extends AdminTestKit {

    @Test
    public void showsTimelinePaymentsDriverAndOpensCallLocationAttachmentComments() {
        signInAdmin();
        long now = System.currentTimeMillis();
        Order order = order("o1", "r1", now - 3600000, 3, false, "d1", 20f, 5f);
        order.setAccepted_date(now - 3000000);
        order.setFood_ready(true);
        order.setFood_ready_date(now - 2400000);
        order.setPicked_date(now - 1800000);
        order.setDelivered_date(now - 600000);
        order.getPayment_details().getPayment_methods().get(1).setChanged(true);
        order.getPayment_details().getPayment_methods().get(1).setWhyChanged("customer had no cash");
        order.getDriver_info().setMobile("0501234567");
        order.setAttachment("file:/tmp/r1/o1.jpg");
        order.getCustomer_info().getZone().setZone_no(2);
        order.getRestaurant_info().getOther_details().getOriginPoint().setZone_no(3);
        db("AllOrders/r1/o1").setValue(order);

        // the extras AdminOrderListAdapter puts
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdminOrderDetailActivity.class)
                .putExtra("order_id", "o1").putExtra("rest_id", "r1").putExtra("order_key", "")
                .putExtra("order_date", now);
        AdminOrderDetailActivity activity = Robolectric.buildActivity(AdminOrderDetailActivity.class, intent).setup().get();
        settle();

        assertEquals("customer o1", text(activity, R.id.customer_name_tv));
        assertEquals("INVo1", text(activity, R.id.invoice_tv));
        assertEquals("Driver d1", text(activity, R.id.driver_name_tv));
        for (int id : new int[]{R.id.accepted_tv, R.id.ready_tv, R.id.picked_tv, R.id.delivered_tv}) {
            assertTrue(activity.findViewById(id).isSelected());
        }
        assertTrue(text(activity, R.id.delivered_date_tv).length() > 0);
        assertEquals("Total amount is 25.0 AED", text(activity, R.id.total_amount_tv));
        RecyclerView payments = list(activity, R.id.pm_list_view);
        assertEquals(2, payments.getChildCount());
        payments.getChildAt(1).findViewById(R.id.list_item).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) reason.findViewById(android.R.id.message)).getText().toString()
                .endsWith("Reason: customer had no cash"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.findViewById(R.id.driver_call_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0501234567", call.getDataString());

        activity.findViewById(R.id.location_btn).performClick();
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals("050o1", location.getStringExtra("customer_id"));
        assertEquals(2, ((Zone) location.getParcelableExtra("zone_object")).getZone_no());
        assertEquals(3, location.getIntExtra("origin_point", 0));

        activity.findViewById(R.id.attachment_btn).performClick();
        Intent attachment = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentViewActivity.class.getName(), attachment.getComponent().getClassName());
        assertEquals("file:/tmp/r1/o1.jpg", attachment.getStringExtra("url"));

        activity.findViewById(R.id.comment_btn).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("o1", comments.getStringExtra("order_id"));
        assertEquals("INVo1", comments.getStringExtra("invoice"));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
