/*
 * Tests the driver's order detail screen end to end. open() saves an order, starts the screen with
 * its order and restaurant ids, and flushes. stored() reads the order back from
 * AllOrders/<restaurant>/<order>. fill() types into a dialog field, clears any earlier error,
 * presses a button and returns the field's error text, or null. The tests walk an order through
 * accept, leave, verification, a payment change and delivery. They check that call buttons ask for
 * permission and dial the right number, and that location and comment buttons pass the order's
 * data. They also upload and view a delivery photo and check the lost-connection toast.
 */
package ae.brirafen.foodtaxi.view.driver;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.PaymentMethod;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.view.common.AttachmentViewActivity;
import ae.brirafen.foodtaxi.view.common.OrderCommentsActivity;
import ae.brirafen.foodtaxi.view.common.ViewLocationActivity;
import ae.brirafen.foodtaxi.view.customer.CustomerLocationActivity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DriverOrderDetailActivityTest extends DriverTestData {

    private DriverOrderDetailActivity open(Order order) {
        save(order);
        // The restaurant uid taken from the order lets the screen find the same AllOrders node
        // that stored() reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DriverOrderDetailActivity.class)
                .putExtra("order_id", order.getOrder_id()).putExtra("restaurant_id", order.getRestaurant_info().getUid());
        DriverOrderDetailActivity activity = Robolectric.buildActivity(DriverOrderDetailActivity.class, intent).setup().get();
        flush();
        return activity;
    }

    private static Order stored(Order order) {
        return read("AllOrders/" + order.getRestaurant_info().getUid() + "/" + order.getOrder_id(), Order.class);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        flush();
    }

    private static String fill(Dialog dialog, int inputId, String text, int buttonId) {
        EditText input = dialog.findViewById(inputId);
        input.setText(text);
        // Clearing the error first means a non-null result can only come from this press.
        input.setError(null);
        dialog.findViewById(buttonId).performClick();
        flush();
        return input.getError() == null ? null : input.getError().toString();
    }

    @Test
    public void acceptLeaveVerifyChangePaymentAndDeliver() {
        UserModel me = signedInDriver("driver", 1, false);
        Order order = order("rest1", "o1", workingDayNoon(0), 0, "", 1);
        DriverOrderDetailActivity activity = open(order);
        assertEquals("Customer o1", ((TextView) activity.findViewById(R.id.customer_name_tv)).getText().toString());

        // Accepting goes through a confirm dialog and sets status 1, this driver's uid and an
        // accepted time.
        click(activity, R.id.accepted_tv);
        confirm();
        assertEquals(1, stored(order).getOrder_status());
        assertEquals(me.getuId(), stored(order).getDriver_info().getUid());
        assertTrue(stored(order).getAccepted_date() > 0);

        click(activity, R.id.leave_btn);
        confirm();
        // Leaving hands the order back: status 0 and an empty driver uid.
        assertEquals(0, stored(order).getOrder_status());
        assertEquals("", stored(order).getDriver_info().getUid());

        click(activity, R.id.accepted_tv);
        confirm();
        // food_ready is set straight in the database so the picked step is offered, yet the screen
        // still refuses it until the amount is verified.
        db("AllOrders/rest1/o1/food_ready").setValue(true);
        flush();
        click(activity, R.id.picked_tv);
        assertEquals("Please first verify the amount!", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.verify_btn);
        Dialog verify = ShadowDialog.getLatestDialog();
        ((EditText) verify.findViewById(R.id.amount_input)).setText("50");
        // Invoice 1002 differs from the order's 1001 while amount 50 matches, so the mismatch
        // error lands on the invoice field.
        assertEquals(activity.getString(R.string.not_matched_text), fill(verify, R.id.invoice_input, "1002", R.id.confirm_btn));
        ((EditText) verify.findViewById(R.id.invoice_input)).setText("1001");
        // Now the invoice is right and 45 is wrong; a lone "." is then treated as missing rather
        // than as a mismatch.
        assertEquals(activity.getString(R.string.not_matched_text), fill(verify, R.id.amount_input, "45", R.id.confirm_btn));
        assertEquals(activity.getString(R.string.required_text), fill(verify, R.id.amount_input, ".", R.id.confirm_btn));
        // None of the rejected attempts changed the order.
        assertEquals(1, stored(order).getOrder_status());
        // A matching invoice and amount verify the payment and mark the order picked, status 2, in
        // one step.
        assertNull(fill(verify, R.id.amount_input, "50", R.id.confirm_btn));
        assertEquals(2, stored(order).getOrder_status());
        assertTrue(stored(order).getPayment_details().isVerified());
        assertTrue(stored(order).getPicked_date() > 0);

        // Row 0 of the payment-method list opens the change dialog for that method.
        list(activity, R.id.pm_list_view).getChildAt(0).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((RadioButton) change.findViewById(R.id.radio_credit_Card)).setChecked(true);
        ((EditText) change.findViewById(R.id.invoice_input)).setText("1001");
        // An empty reason is refused even with method and invoice filled; once a reason is given,
        // the method, changed flag and reason are all stored.
        assertEquals(activity.getString(R.string.required_text), fill(change, R.id.why_change_input, "", R.id.ok_btn));
        assertNull(fill(change, R.id.why_change_input, "Customer has no cash", R.id.ok_btn));
        PaymentMethod method = stored(order).getPayment_details().getPayment_methods().get(0);
        assertEquals("Credit Card", method.getMethod());
        assertTrue(method.isChanged());
        assertEquals("Customer has no cash", method.getWhyChanged());

        // Delivery also needs the confirm dialog and stamps a delivered time.
        click(activity, R.id.delivered_tv);
        confirm();
        assertEquals(3, stored(order).getOrder_status());
        assertTrue(stored(order).getDelivered_date() > 0);
    }

    @Test
    public void callsLocationsAndCommentsOpenWithTheOrdersDetails() {
        signedInDriver("driver", 1, false);
        Order order = order("rest1", "o1", workingDayNoon(0), 1, "", 1);
        // The origin zone and address are set on the restaurant so the location intents below can
        // be checked against them.
        order.getRestaurant_info().getOther_details().getOriginPoint().setZone_no(3);
        order.getRestaurant_info().getOther_details().getAddress().setLatitude(25.2);
        order.getRestaurant_info().getOther_details().getAddress().setLongitude(55.3);
        DriverOrderDetailActivity activity = open(order);

        // Each pair is a button and which number it must dial: 0 for the customer, 1 for the
        // restaurant.
        for (int[] call : new int[][]{{R.id.call_btn, 0}, {R.id.rest_call_btn, 1}}) {
            // With permission denied, the click only requests it; granting and then calling
            // onRequestPermissionsResult replays the user's answer.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
            click(activity, call[0]);
            assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Cleared so the next started activity read below is the call and nothing queued by
            // the click.
            shadowOf(activity).clearNextStartedActivities();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
            activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.CALL_PHONE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            // An OK press is needed before the call intent starts.
            pressOk();
            Intent dial = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, dial.getAction());
            assertEquals(call[1] == 0 ? "tel:0501234567" : "tel:041234567", dial.getDataString());
        }

        click(activity, R.id.location_btn);
        Intent location = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerLocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals("0501234567", location.getStringExtra("customer_id"));
        // The customer location screen gets the restaurant's origin zone number as origin point,
        // plus the order's zone.
        assertEquals(3, location.getIntExtra("origin_point", 0));
        assertEquals("Marina", location.<Zone>getParcelableExtra("zone_object").getArea_name());

        click(activity, R.id.rest_location_btn);
        Intent restaurant = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewLocationActivity.class.getName(), restaurant.getComponent().getClassName());
        assertEquals(25.2, restaurant.getDoubleExtra("latitude", 0), 0);
        assertEquals(55.3, restaurant.getDoubleExtra("longitude", 0), 0);

        click(activity, R.id.comment_btn);
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderCommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("o1", comments.getStringExtra("order_id"));
        // Comments get the order id and its invoice number, which that screen shows as its label.
        assertEquals("1001", comments.getStringExtra("invoice"));
    }

    @Test
    public void deliveryPhotoIsUploadedAndShown() throws Exception {
        UserModel me = signedInDriver("driver", 1, false);
        Order order = order("rest1", "o1", workingDayNoon(0), 2, me.getuId(), 1);
        DriverOrderDetailActivity activity = open(order);

        click(activity, R.id.attachment_btn);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The decoded bytes go to a temp file whose Uri is returned as the picker's result.
        byte[] png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);
        File photo = File.createTempFile("delivery", ".png");
        Files.write(photo.toPath(), png);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        flush();

        // The upload is expected at firebase-storage/<restaurant>/<order>.jpg in the temp dir,
        // byte for byte, and the order's attachment must point to that file.
        File uploaded = new File(System.getProperty("java.io.tmpdir"), "firebase-storage/rest1/o1.jpg");
        assertArrayEquals(png, Files.readAllBytes(uploaded.toPath()));
        assertEquals(Uri.fromFile(uploaded).toString(), stored(order).getAttachment());

        // With an attachment stored, the same button now opens the viewer instead of the picker.
        click(activity, R.id.attachment_btn);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(AttachmentViewActivity.class.getName(), view.getComponent().getClassName());
        AttachmentViewActivity viewer = Robolectric.buildActivity(AttachmentViewActivity.class, view).setup().get();
        ImageView image = viewer.findViewById(R.id.image_view);
        // Glide decodes on its own threads, which flush() does not wait for: wait for the image itself
        for (long end = System.currentTimeMillis() + 10000; image.getDrawable() == null && System.currentTimeMillis() < end; ) {
            flush();
        }
        // If ten seconds pass without a drawable, the loop stops and this assert fails.
        assertNotNull(image.getDrawable());
    }

    @Test
    public void lostConnectionIsToldOnTheDetailScreen() {
        signedInDriver("driver", 1, false);
        open(order("rest1", "o1", workingDayNoon(0), 0, "", 1));

        // A broadcast saying connectivity is present must not raise the toast; only the
        // no-connectivity one does.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        flush();
        assertNotEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        flush();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
