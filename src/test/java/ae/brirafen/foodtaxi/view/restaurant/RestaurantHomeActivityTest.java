package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.ApplicationUpdate;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.app.AppUpdateActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantHomeActivityTest extends RestaurantTestData {

    private RestaurantHomeActivity mHome;
    private DatabaseReference mRoot;

    @Before
    public void open() {
        mRoot = FirebaseDatabase.getInstance().getReference();
        mHome = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        settle();
    }

    @Test
    public void alertBannerShowsTheVisibleNotification() {
        TextView banner = mHome.findViewById(R.id.notification_tv);
        Notification notification = new Notification();
        notification.setMessage("Rain: expect delays");
        for (boolean visible : new boolean[]{true, false}) {
            notification.setVisible(visible);
            mRoot.child("Notifications").setValue(notification);
            settle();
            assertEquals("Rain: expect delays", banner.getText().toString());
            assertEquals(visible ? View.VISIBLE : View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void blockingTheRestaurantShowsTheBlockDialogAndLogsOut() {
        mUser.setBlocked(true);
        mUser.setBlockMessage("Unpaid invoices");
        mRoot.child("UsersProfile").child(mUid).setValue(mUser);
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Unpaid invoices", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertLoggedOut();
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogThatOpensAppUpdate() {
        ApplicationUpdate update = new ApplicationUpdate();
        for (int version = 1; version <= 2; version++) {
            update.setApp_version(version);
            mRoot.child("AppUpdate").setValue(update);
            settle();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(AppUpdateActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerAfterConfirming() {
        mHome.findViewById(R.id.menu_btn).performClick();
        slideDrawer();
        mHome.findViewById(R.id.logout_btn).performClick();
        slideDrawer();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        settle();
        assertLoggedOut();
    }

    /** DrawerLayout moves its drawer while it is drawn: draw frame after frame. */
    private void slideDrawer() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(17));
            mHome.getWindow().getDecorView().draw(canvas);
        }
        settle();
    }

    private void assertLoggedOut() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new LoginSession(mHome).getSessionData());
        assertEquals(LoginActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mHome.isFinishing());
    }
}
