/*
 * Drives RestaurantHomeActivity under Robolectric as the signed-in restaurant from
 * RestaurantTestData. Each test writes to a database path and checks how the screen reacts. open()
 * builds a fresh activity before every test and flushes, so each test starts from a home screen
 * that has already been set up. The tests cover the notification banner, a blocked profile, an app
 * version update and logout from the drawer. The blocked profile and the logout share
 * assertLoggedOut, which expects the auth user and saved session cleared, LoginActivity started
 * and the home finishing.
 */
package ae.brirafen.foodtaxi.view.restaurant;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.ApplicationUpdate;
import ae.brirafen.foodtaxi.model.Notification;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.app.AppUpdateActivity;
import ae.brirafen.foodtaxi.view.login.LoginActivity;

import android.app.Dialog;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantHomeActivityTest extends RestaurantTestData {

    private RestaurantHomeActivity mHome;

    @Before
    public void open() {
        mHome = Robolectric.buildActivity(RestaurantHomeActivity.class).setup().get();
        flush();
    }

    @Test
    public void alertBannerShowsTheVisibleNotification() {
        TextView banner = mHome.findViewById(R.id.notification_tv);
        Notification notification = new Notification();
        notification.setMessage("Rain: expect delays");
        // The same message is written twice, once visible and once hidden. The text must stay set
        // both times, while only the visibility switches between VISIBLE and GONE.
        for (boolean visible : new boolean[]{true, false}) {
            notification.setVisible(visible);
            db("Notifications").setValue(notification);
            flush();
            assertEquals("Rain: expect delays", banner.getText().toString());
            assertEquals(visible ? View.VISIBLE : View.GONE, banner.getVisibility());
        }
    }

    @Test
    public void blockingTheRestaurantShowsTheBlockDialogAndLogsOut() {
        mUser.setBlocked(true);
        mUser.setBlockMessage("Unpaid invoices");
        db("UsersProfile/" + mUid).setValue(mUser);
        flush();
        assertEquals("Unpaid invoices", dialogMessage());
        pressOk();
        assertLoggedOut();
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialogThatOpensAppUpdate() {
        ApplicationUpdate update = new ApplicationUpdate();
        // Versions 1 and 2 are written one after the other, each followed by flush(). The test
        // then expects a single shown dialog in total, so the second newer version must not stack
        // another dialog.
        for (int version = 1; version <= 2; version++) {
            update.setApp_version(version);
            db("AppUpdate").setValue(update);
            flush();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialog.isShowing());
        // Tapping OK in the update dialog has to start AppUpdateActivity from the home activity
        // itself.
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals(AppUpdateActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromTheDrawerAfterConfirming() {
        DrawerLayout drawer = mHome.findViewById(R.id.drawer_layout);
        mHome.findViewById(R.id.menu_btn).performClick();
        slide(drawer);
        mHome.findViewById(R.id.logout_btn).performClick();
        slide(drawer);
        confirm();
        assertLoggedOut();
    }

    /**
     * The next started activity is read here, so LoginActivity must be the first activity the home
     * started in the test, and the home must be finishing after it.
     */
    private void assertLoggedOut() {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(new LoginSession(mHome).getSessionData());
        assertEquals(LoginActivity.class.getName(), shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mHome.isFinishing());
    }
}
