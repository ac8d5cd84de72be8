package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.ApplicationUpdate;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.app.AppUpdateActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;

import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantHomeActivityTest extends RestaurantTestData {

    private RestaurantHomeActivity open() {
        RestaurantHomeActivity home = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        settle();
        return home;
    }

    @Test
    public void alertBannerShowsTheVisibleNotification() {
        RestaurantHomeActivity home = open();
        TextView banner = home.findViewById(R.id.notification_tv);
        for (boolean visible : new boolean[]{true, false}) {
            Notification notification = new Notification();
            notification.setMessage("Rain: expect delays");
            notification.setVisible(visible);
            FirebaseDatabase.getInstance().getReference().child("Notifications").setValue(notification);
            settle();
            assertEquals("Rain: expect delays", banner.getText().toString());
            assertEquals(visible ? View.VISIBLE : View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void blockingTheRestaurantShowsTheBlockDialogAndLogsOut() {
        RestaurantHomeActivity home = open();
        DatabaseReference profile = FirebaseDatabase.getInstance().getReference().child("UsersProfile").child(mUid);
        mUser.setBlocked(true);
        mUser.setBlockMessage("Unpaid invoices");
        profile.setValue(mUser);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unpaid invoices", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertLoggedOut(home);
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogThatOpensAppUpdate() {
        RestaurantHomeActivity home = open();
        ApplicationUpdate update = new ApplicationUpdate();
        update.setApp_version(1);
        FirebaseDatabase.getInstance().getReference().child("AppUpdate").setValue(update);
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        update.setApp_version(2);
        FirebaseDatabase.getInstance().getReference().child("AppUpdate").setValue(update);
        settle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(AppUpdateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerAfterConfirming() {
        RestaurantHomeActivity home = open();
        home.findViewById(R.id.menu_btn).performClick();
        animate(home);
        home.findViewById(R.id.logout_btn).performClick();
        animate(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.yes_btn).performClick();
        settle();
        assertLoggedOut(home);
    }

    /** Lets the drawer slide: DrawerLayout moves its drawer while it is drawn, frame by frame. */
    private static void animate(RestaurantHomeActivity home) {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
            home.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    private void assertLoggedOut(RestaurantHomeActivity home) {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new LoginSession(home).getSessionData());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
