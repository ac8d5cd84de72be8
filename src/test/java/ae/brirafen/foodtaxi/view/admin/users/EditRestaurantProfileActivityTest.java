/*
 * Tests EditRestaurantProfileActivity, opened with a "user_id" extra as a signed-in admin. The
 * first test loads the zone rates and edits the contact, a rate and the status. It must first pick
 * an origin zone through AreaSelectionActivity and a GPS point through LocationActivity before the
 * save goes through. It then reads the stored rates, origin, coordinates and the untouched front
 * picture. The second test refuses a rate that is not a number and shows the failure for a missing
 * profile.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;
import ae.brirafen.foodtaxi.view.common.LocationActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.location.*;
import android.widget.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EditRestaurantProfileActivityTest extends AdminTestKit {

    /** Runs the screen that activity started for a result and hands its result back. */
    private static Activity answer(Activity activity, Class<? extends Activity> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity other = Robolectric.buildActivity(screen, intent).setup().get();
        flush();
        if (other instanceof AreaSelectionActivity) {
            ListView areas = other.findViewById(R.id.list_view);
            areas.performItemClick(areas.getChildAt(0), 0, 0);
        }
        shadowOf(activity).receiveResult(intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        return other;
    }

    @Test
    public void loadsTheRestaurantAndSavesRatesGpsAndOriginZone() {
        signInAdmin();
        RestaurantDetailsModel details = new RestaurantDetailsModel();
        details.setZ1Rate(10f);
        // A front picture URL is set so the save can be checked not to clear it.
        details.getAddress().setFrontPictureUrl("file:/tmp/front.jpg");
        String uid = user("r1", "Restaurant", details);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRestaurantProfileActivity.class).putExtra("user_id", uid);
        EditRestaurantProfileActivity activity = Robolectric.buildActivity(EditRestaurantProfileActivity.class, intent).setup().get();
        flush();
        // The stored Z1 rate of 10 is shown as "10.0".
        assertEquals("10.0", text(activity, R.id.z_1_edit));
        set(activity, R.id.contact_number_edit, "0430000000");
        set(activity, R.id.z_3_edit, "15.5");
        ((CheckBox) activity.findViewById(R.id.status_checkbox)).setChecked(true);
        activity.findViewById(R.id.update_btn).performClick();
        // The default details have no origin point, so the save stops here. The second test gives
        // its origin zone 1 and gets past this check.
        assertEquals("please select the origin point", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.origin_btn).performClick();
        // The first area in the list is the origin the save must store.
        Zone picked = (Zone) ((ListView) answer(activity, AreaSelectionActivity.class).findViewById(R.id.list_view)).getItemAtPosition(0);
        activity.findViewById(R.id.location_btn).performClick();
        // The fine location permission and a simulated GPS fix at 25.2, 55.3 are in place before
        // LocationActivity runs.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        answer(activity, LocationActivity.class);
        // The location button shows the returned latitude and longitude.
        assertEquals("25.2, 55.3", text(activity, R.id.location_btn));

        activity.findViewById(R.id.update_btn).performClick();
        flush();
        assertEquals("User profile has been updated successfully.", dialogMessage());
        UserModel saved = read("UsersProfile/" + uid, UserModel.class);
        assertEquals("0430000000", saved.getContactNumber());
        assertTrue(saved.isStatus());
        RestaurantDetailsModel savedDetails = read("UsersProfile/" + uid + "/otherDetails", RestaurantDetailsModel.class);
        // "15.5" is parsed into the Z3 rate.
        assertEquals(15.5f, savedDetails.getZ3Rate(), 0f);
        assertEquals(picked.getArea_name(), savedDetails.getOriginPoint().getArea_name());
        assertEquals(picked.getZone_no(), savedDetails.getOriginPoint().getZone_no());
        assertEquals(55.3, savedDetails.getAddress().getLongitude(), 0);
        assertEquals("file:/tmp/front.jpg", savedDetails.getAddress().getFrontPictureUrl());  // kept, not blanked
    }

    @Test
    public void aRateThatIsNotANumberIsRefusedAndAMissingProfileShowsTheFailure() {
        signInAdmin();
        RestaurantDetailsModel details = new RestaurantDetailsModel();
        details.getOriginPoint().setZone_no(1);
        details.setZ3Rate(7f);
        String uid = user("r2", "Restaurant", details);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRestaurantProfileActivity.class).putExtra("user_id", uid);
        EditRestaurantProfileActivity activity = Robolectric.buildActivity(EditRestaurantProfileActivity.class, intent).setup().get();
        flush();
        set(activity, R.id.contact_number_edit, "0430000000");
        set(activity, R.id.z_3_edit, ".");
        activity.findViewById(R.id.update_btn).performClick();
        flush();
        assertEquals("please enter a valid number", ShadowToast.getTextOfLatestToast());
        assertEquals(7f, read("UsersProfile/" + uid + "/otherDetails", RestaurantDetailsModel.class).getZ3Rate(), 0f);

        // The same intent is reused with an id that has no profile.
        intent.putExtra("user_id", "no-such-user");
        Robolectric.buildActivity(EditRestaurantProfileActivity.class, intent).setup();
        flush();
        assertEquals("Unable to get user profile. Could not find user profile.", dialogMessage());
    }
}
