/*
 * Tests sign-in on the login screen. Each role's home screen opens with the session saved, and an
 * empty or wrong password is refused. A profile write made after the login screen is gone leaves
 * the user signed in, and password reset reports success or failure in a dialog. Accounts are made
 * with createUser. Each sign-in fills the email and password fields, clicks login and flushes, so
 * the asynchronous authentication and profile reads finish before anything is checked.
 */
package ae.brirafen.foodtaxi.view.login;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.TestData;
import ae.brirafen.foodtaxi.model.AdminDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.view.admin.AdminActivity;
import ae.brirafen.foodtaxi.view.driver.DriverHomeActivity;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantHomeActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends TestData {

    /**
     * Builds a new login screen on each call, so earlier fields, errors and started intents do not
     * carry over.
     */
    private LoginActivity signIn(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edit)).setText(email);
        ((EditText) activity.findViewById(R.id.pass_edit)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        flush();
        return activity;
    }

    private String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Asserting that the dialog is showing first keeps a dismissed older dialog from passing
        // the message check.
        assertTrue(dialog.isShowing());
        return dialogMessage();
    }

    @Test
    public void signInOpensEachRoleHomeScreenAndSavesTheSession() {
        RestaurantDetailsModel restaurant = new RestaurantDetailsModel();
        restaurant.getOriginPoint().setZone_no(1);
        Object[][] accounts = {
                {"admin@foodtaxi.ae", "Admin", new AdminDetailsModel(), AdminActivity.class},
                {"rest@foodtaxi.ae", "Restaurant", restaurant, RestaurantHomeActivity.class},
                {"driver@foodtaxi.ae", "Driver", new DriverDetailsModel(), DriverHomeActivity.class}};
        // Automatic time is set once, before the loop, for all three accounts.
        automaticTime();

        // Each row holds the email, role name, role details and expected home screen class. The
        // same password is used for all three accounts.
        for (Object[] account : accounts) {
            String uid = createUser((String) account[0], "secret1", (String) account[1], account[2]);
            LoginActivity login = signIn((String) account[0], "secret1");

            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(((Class<?>) account[3]).getName(), next.getComponent().getClassName());
            // The session read back must carry the uid that createUser returned, not just any
            // saved session.
            assertEquals(uid, new LoginSession(login).getSessionData().getuId());
            // The home screen is built from the very intent the login screen started, and it must
            // not finish itself once it reads the saved session.
            Activity home = Robolectric.buildActivity((Class<? extends Activity>) account[3], next).setup().get();
            flush();
            assertFalse(home.isFinishing());
        }
    }

    @Test
    public void aLaterProfileChangeKeepsTheUserSignedInAfterTheLoginScreenCloses() {
        String uid = createUser("admin@foodtaxi.ae", "secret1", "Admin", new AdminDetailsModel());
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.email_edit)).setText("admin@foodtaxi.ae");
        ((EditText) controller.get().findViewById(R.id.pass_edit)).setText("secret1");
        controller.get().findViewById(R.id.login_btn).performClick();
        flush();
        // The login screen is torn down before the profile write, so any reaction to that write
        // happens with no login screen alive.
        controller.pause().stop().destroy();

        db("UsersProfile/" + uid + "/fullName").setValue("Admin Two");
        flush();
        // The user must still be signed in with Firebase Auth after the profile change.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emptyPasswordIsRequiredAndWrongPasswordFails() {
        createUser("admin@foodtaxi.ae", "secret1", "Admin", new AdminDetailsModel());

        LoginActivity login = signIn("admin@foodtaxi.ae", "");
        // An empty password stops sign-in at the field check, which shows the required error on
        // the password field.
        assertEquals(login.getString(R.string.required_text),
                ((EditText) login.findViewById(R.id.pass_edit)).getError().toString());

        login = signIn("admin@foodtaxi.ae", "wrong-password");
        // A wrong password starts no activity and saves no session; only the error dialog appears.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new LoginSession(login).getSessionData());
        assertTrue(latestDialogMessage().contains("password is invalid"));
    }

    @Test
    public void forgotPasswordSendsTheResetOrFails() {
        createUser("admin@foodtaxi.ae", "secret1", "Admin", new AdminDetailsModel());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The same login screen is used twice, once for a known email and once for an unknown one.
        for (String email : new String[]{"admin@foodtaxi.ae", "nobody@foodtaxi.ae"}) {
            login.findViewById(R.id.forgot_pass_btn).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.email_edit)).setText(email);
            dialog.findViewById(R.id.send_btn).performClick();
            flush();
            // A known email expects the reset text from resources, and an unknown one a message
            // starting with "There is no user record".
            String expected = email.startsWith("admin") ? login.getString(R.string.pass_reset_dialog_desc)
                    : "There is no user record";
            assertTrue(latestDialogMessage().startsWith(expected));
        }
    }
}
