package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.common.ViewLocationActivity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantOrderDetailActivityTest extends RestaurantTestData {

    private RestaurantOrderDetailActivity open(Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantOrderDetailActivity.class);
        intent.putExtra("order_id", order.getOrder_id());
        RestaurantOrderDetailActivity activity = Robolectric.buildActivity(RestaurantOrderDetailActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private Order stored(String invoice) {
        return read("AllOrders/" + mUid + "/" + invoice).getValue(Order.class);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void addPaymentMarkReadyAndCancelWithReason() {
        Order order = writeOrder("3001", 1, false, workingDayNoon(0), "Cash");
        RestaurantOrderDetailActivity activity = open(order);
        assertEquals("Customer 3001", text(activity, R.id.customer_name_tv));
        assertEquals("3001", text(activity, R.id.invoice_tv));
        assertEquals("Total amount is 25.0 AED", text(activity, R.id.total_amount_tv));

        // a payment method is added only under the order's own invoice
        activity.findViewById(R.id.add_more_btn).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        ((RadioButton) payment.findViewById(R.id.radio_credit_Card)).setChecked(true);
        EditText invoice = payment.findViewById(R.id.invoice_input);
        invoice.setText("9999");
        ((EditText) payment.findViewById(R.id.amount_input)).setText("10");
        payment.findViewById(R.id.ok_btn).performClick();
        settle();
        assertEquals("not matched", invoice.getError().toString());
        assertEquals(1, stored("3001").getPayment_details().getPayment_methods().size());
        invoice.setText("3001");
        payment.findViewById(R.id.ok_btn).performClick();
        settle();
        assertFalse(payment.isShowing());
        assertEquals("Credit Card", stored("3001").getPayment_details().getPayment_methods().get(1).getMethod());
        assertEquals("Total amount is 35.0 AED", text(activity, R.id.total_amount_tv));

        activity.findViewById(R.id.ready_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(stored("3001").isFood_ready());
        assertEquals(View.GONE, activity.findViewById(R.id.ready_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.ready_tv).isSelected());

        // cancelling needs a reason
        activity.findViewById(R.id.cancel_btn).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.send_btn).performClick();
        settle();
        assertTrue(cancel.isShowing());
        assertFalse(stored("3001").isCancelled());
        ((EditText) cancel.findViewById(R.id.reason_edit)).setText("Customer not answering");
        cancel.findViewById(R.id.send_btn).performClick();
        settle();
        assertTrue(stored("3001").isCancelled());
        assertEquals("Customer not answering", stored("3001").getCancel_reason());
        assertEquals("Customer not answering", text(activity, R.id.cancel_desc_tv));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancelled_tv).getVisibility());
    }

    @Test
    public void commentsLocationAttachmentAndCallOpenTheirScreens() {
        Order order = writeOrder("3002", 2, false, workingDayNoon(0), "Cash");
        order.getCustomer_info().getZone().setLatitude(25.27);
        order.getCustomer_info().getZone().setLongitude(55.3);
        order.setAttachment("file:///tmp/firebase-storage/3002.jpg");
        FirebaseDatabase.getInstance().getReference().child("AllOrders").child(mUid).child("3002").setValue(order);
        RestaurantOrderDetailActivity activity = open(order);

        activity.findViewById(R.id.comment_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3002", next.getStringExtra("order_id"));
        assertEquals("3002", next.getStringExtra("invoice"));

        activity.findViewById(R.id.location_btn).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewLocationActivity.class.getName(), next.getComponent().getClassName());
        ViewLocationActivity location = Robolectric.buildActivity(ViewLocationActivity.class, next).setup().get();
        assertEquals("25.27, 55.3", text(location, R.id.coordinates_tv));

        activity.findViewById(R.id.attachment_btn).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///tmp/firebase-storage/3002.jpg", next.getStringExtra("url"));
        Robolectric.buildActivity(AttachmentViewActivity.class, next).setup();

        // the call asks for CALL_PHONE first, then dials once it is granted
        activity.findViewById(R.id.call_btn).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:0501234567", next.getDataString());
    }
}
