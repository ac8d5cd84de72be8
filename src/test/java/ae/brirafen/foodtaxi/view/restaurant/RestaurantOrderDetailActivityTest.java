/*
 * Opens RestaurantOrderDetailActivity for one stored order and checks that its buttons change the
 * order under AllOrders/<uid>/3001 or open the right screens. open() puts only the order id in the
 * intent, so the activity has to load everything else from the database. stored() reads the order
 * back after each action, so stored state and screen are compared side by side. click() taps a
 * view, flushes, and returns whatever activity the tap started.
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantOrderDetailActivityTest extends RestaurantTestData {

    private RestaurantOrderDetailActivity mActivity;

    private void open(Order order) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantOrderDetailActivity.class);
        intent.putExtra("order_id", order.getOrder_id());
        mActivity = Robolectric.buildActivity(RestaurantOrderDetailActivity.class, intent).setup().get();
        flush();
    }

    /**
     * Every test here uses invoice 3001, so this fixed path must match the invoice given to
     * writeOrder.
     */
    private Order stored() {
        return read("AllOrders/" + mUid + "/3001", Order.class);
    }

    private String text(int id) {
        return text(mActivity, id);
    }

    private Intent click(int id) {
        mActivity.findViewById(id).performClick();
        flush();
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void addPaymentMarkReadyAndCancelWithReason() {
        // With status 1, the accepted step is expected to be the selected one when the page opens.
        open(writeOrder("3001", 1, false, workingDayNoon(0), "Cash"));
        assertEquals("Customer 3001 / 3001", text(R.id.customer_name_tv) + " / " + text(R.id.invoice_tv));
        assertTrue(mActivity.findViewById(R.id.accepted_tv).isSelected());

        // a payment method is added only under the order's own invoice
        click(R.id.add_more_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_credit_Card)).setChecked(true);
        EditText invoice = dialog.findViewById(R.id.invoice_input);
        invoice.setText("9999");
        ((EditText) dialog.findViewById(R.id.amount_input)).setText("10");
        // An invoice other than the order's own (9999 against 3001) is refused with the "not
        // matched" error. Retyping 3001 then lets the same dialog save.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("not matched", invoice.getError().toString());
        invoice.setText("3001");
        dialog.findViewById(R.id.ok_btn).performClick();
        flush();
        // The new method sits at index 1, after the one writeOrder stored. The total becomes 25 +
        // 10 = 35.0, and the payment list shows two rows.
        assertEquals("Credit Card", stored().getPayment_details().getPayment_methods().get(1).getMethod());
        assertEquals("Total amount is 35.0 AED", text(R.id.total_amount_tv));
        assertEquals(2, ((RecyclerView) mActivity.findViewById(R.id.pm_list_view)).getAdapter().getItemCount());

        click(R.id.ready_btn);
        // The ready button asks for confirmation, and food_ready is checked only after pressOk
        // answers it.
        pressOk();
        assertTrue(stored().isFood_ready());
        assertTrue(mActivity.findViewById(R.id.ready_tv).isSelected());

        // cancelling needs a reason
        click(R.id.cancel_btn);
        dialog = ShadowDialog.getLatestDialog();
        // Sending with an empty reason keeps the dialog open and leaves cancelled false. The later
        // send with text stores the flag and the reason, and the screen shows both.
        dialog.findViewById(R.id.send_btn).performClick();
        flush();
        assertTrue(dialog.isShowing());
        assertFalse(stored().isCancelled());
        ((EditText) dialog.findViewById(R.id.reason_edit)).setText("Customer not answering");
        dialog.findViewById(R.id.send_btn).performClick();
        flush();
        assertTrue(stored().isCancelled());
        assertEquals("Customer not answering", stored().getCancel_reason());
        assertEquals("Customer not answering", text(R.id.cancel_desc_tv));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.cancelled_tv).getVisibility());
    }

    @Test
    public void commentsLocationAttachmentAndCallOpenTheirScreens() {
        // The coordinates and the attachment are set and saved before open(), so the activity
        // reads them when it loads.
        Order order = writeOrder("3001", 2, false, workingDayNoon(0), "Cash");
        order.getCustomer_info().getZone().setLatitude(25.27);
        order.getCustomer_info().getZone().setLongitude(55.3);
        order.setAttachment("file:///tmp/firebase-storage/3001.jpg");
        save(order);
        open(order);

        Intent next = click(R.id.comment_btn);
        assertEquals(OrderCommentsActivity.class.getName(), next.getComponent().getClassName());
        // Both extras read 3001 because the order id and the invoice are the same string here.
        assertEquals("3001 3001", next.getStringExtra("order_id") + " " + next.getStringExtra("invoice"));

        next = click(R.id.location_btn);
        // The location intent is launched for real to check that the coordinates reach
        // ViewLocationActivity, shown as "lat, lng".
        ViewLocationActivity location = Robolectric.buildActivity(ViewLocationActivity.class, next).setup().get();
        assertEquals("25.27, 55.3", ((TextView) location.findViewById(R.id.coordinates_tv)).getText().toString());

        next = click(R.id.attachment_btn);
        assertEquals(AttachmentViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(order.getAttachment(), next.getStringExtra("url"));
        // Building AttachmentViewActivity from the intent checks only that it sets up with that
        // url.
        Robolectric.buildActivity(AttachmentViewActivity.class, next).setup();

        // the call asks for CALL_PHONE, then dials once it is granted
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, click(R.id.call_btn).getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Request code 4 is the code the activity is expected to answer for the call permission.
        // After the grant, a confirmation is answered and the dial goes to the mobile number that
        // writeOrder stored.
        mActivity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        pressOk();
        next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:0501234567", next.getAction() + " " + next.getDataString());
    }

    @Test
    public void aLoneDecimalPointIsRefusedLikeAnEmptyAmount() {
        open(writeOrder("3001", 1, false, workingDayNoon(0), "Cash"));
        click(R.id.add_more_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_cash)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.invoice_input)).setText("3001");
        EditText amount = dialog.findViewById(R.id.amount_input);
        amount.setText(".");
        dialog.findViewById(R.id.ok_btn).performClick();
        flush();
        assertEquals(mActivity.getString(R.string.required_text), amount.getError().toString());
        assertEquals(1, stored().getPayment_details().getPayment_methods().size());
    }
}
