package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;
import ae.brirafen.foodtaxi.view.common.LocationActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static ae.brirafen.foodtaxi.view.admin.users.EditDriverProfileActivityTest.set;
import static ae.brirafen.foodtaxi.view.admin.users.EditDriverProfileActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditRestaurantProfileActivityTest extends AdminTestKit {

    @Test
    public void loadsTheRestaurantAndSavesRatesGpsAndOriginZone() {
        signInAdmin();
        RestaurantDetailsModel details = new RestaurantDetailsModel();
        details.setZ1Rate(10f);
        details.setLicenseNo("L-1");
        details.getAddress().setFrontPictureUrl("file:/tmp/front.jpg");
        String uid = createUser("r1@foodtaxi.ae", "secret1", "Restaurant", details);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditRestaurantProfileActivity.class)
                .putExtra("user_id", uid);
        EditRestaurantProfileActivity activity = Robolectric.buildActivity(EditRestaurantProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("Restaurant r1@foodtaxi.ae", text(activity, R.id.full_name_edit));
        assertEquals("10.0", text(activity, R.id.z_1_edit));
        assertEquals("L-1", text(activity, R.id.license_edit));

        set(activity, R.id.contact_number_edit, "0430000000");
        set(activity, R.id.z_3_edit, "15.5");
        ((CheckBox) activity.findViewById(R.id.block_checkbox)).setChecked(true);
        set(activity, R.id.block_desc_edit, "contract ended");
        ((Spinner) activity.findViewById(R.id.spinner_city)).setSelection(1);
        settle();

        // no origin zone yet: refused
        activity.findViewById(R.id.update_btn).performClick();
        assertEquals("please select the origin point", ShadowToast.getTextOfLatestToast());

        // origin zone from AreaSelectionActivity
        activity.findViewById(R.id.origin_btn).performClick();
        Intent areas = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<AreaSelectionActivity> picker = Robolectric.buildActivity(AreaSelectionActivity.class, areas).setup();
        ListView list = picker.get().findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(activity).receiveResult(areas, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());

        // GPS from LocationActivity
        activity.findViewById(R.id.location_btn).performClick();
        Intent gpsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.2);
        fix.setLongitude(55.3);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        LocationActivity gps = Robolectric.buildActivity(LocationActivity.class, gpsIntent).setup().get();
        settle();
        shadowOf(activity).receiveResult(gpsIntent, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
        assertEquals("25.2, 55.3", text(activity, R.id.location_btn));

        activity.findViewById(R.id.update_btn).performClick();
        settle();
        assertEquals("User profile has been updated successfully.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        UserModel saved = value("UsersProfile/" + uid, UserModel.class);
        assertEquals("0430000000", saved.getContactNumber());
        assertTrue(saved.isBlocked());
        assertEquals("contract ended", saved.getBlockMessage());
        assertEquals("Dubai", saved.getCity().getCity_name());
        RestaurantDetailsModel savedDetails = value("UsersProfile/" + uid + "/otherDetails", RestaurantDetailsModel.class);
        assertEquals(15.5f, savedDetails.getZ3Rate(), 0f);
        assertEquals("L-1", savedDetails.getLicenseNo());
        Zone picked = (Zone) list.getItemAtPosition(0);
        assertEquals(picked.getArea_name(), savedDetails.getOriginPoint().getArea_name());
        assertEquals(picked.getZone_no(), savedDetails.getOriginPoint().getZone_no());
        assertEquals(25.2, savedDetails.getAddress().getLatitude(), 0);
        assertEquals(55.3, savedDetails.getAddress().getLongitude(), 0);
        assertEquals("file:/tmp/front.jpg", savedDetails.getAddress().getFrontPictureUrl());
    }
}
