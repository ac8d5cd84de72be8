package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EditDriverProfileActivityTest extends AdminTestKit {

    @Test
    public void loadsTheDriverAndSavesTheEditedFields() {
        signInAdmin();
        DriverDetailsModel details = new DriverDetailsModel();
        details.setSupervisor(true);
        String uid = createUser("d1@foodtaxi.ae", "secret1", "Driver", details);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDriverProfileActivity.class)
                .putExtra("user_id", uid);
        EditDriverProfileActivity activity = Robolectric.buildActivity(EditDriverProfileActivity.class, intent).setup().get();
        settle();
        assertEquals("Driver d1@foodtaxi.ae", text(activity, R.id.full_name_edit));
        assertTrue(((CheckBox) activity.findViewById(R.id.super_visor_checkbox)).isChecked());

        set(activity, R.id.full_name_edit, "Sam Driver");
        set(activity, R.id.contact_number_edit, "0501112222");
        ((CheckBox) activity.findViewById(R.id.status_checkbox)).setChecked(true);
        set(activity, R.id.status_desc_edit, "on leave");
        ((CheckBox) activity.findViewById(R.id.super_visor_checkbox)).setChecked(false);
        ((Spinner) activity.findViewById(R.id.spinner_city)).setSelection(2);
        settle();

        activity.findViewById(R.id.passport_exp_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, 4, 20);
        picker.findViewById(R.id.ok_btn).performClick();
        activity.findViewById(R.id.check_in_btn).performClick();
        picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        picker.findViewById(R.id.ok_btn).performClick();
        assertEquals("20-May-2031", text(activity, R.id.passport_exp_btn));
        assertEquals("09:30 AM", text(activity, R.id.check_in_btn));

        // blocking needs its message
        ((CheckBox) activity.findViewById(R.id.block_checkbox)).setChecked(true);
        activity.findViewById(R.id.update_btn).performClick();
        assertEquals("Required", ((EditText) activity.findViewById(R.id.block_desc_edit)).getError().toString());
        set(activity, R.id.block_desc_edit, "unpaid cash");
        activity.findViewById(R.id.update_btn).performClick();
        settle();

        assertEquals("User profile has been updated successfully",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        UserModel saved = value("UsersProfile/" + uid, UserModel.class);
        assertEquals("Sam Driver", saved.getFullName());
        assertEquals("0501112222", saved.getContactNumber());
        assertTrue(saved.isStatus());
        assertEquals("on leave", saved.getStatusMessage());
        assertTrue(saved.isBlocked());
        assertEquals("unpaid cash", saved.getBlockMessage());
        assertEquals("Sharjah", saved.getCity().getCity_name());
        DriverDetailsModel savedDetails = value("UsersProfile/" + uid + "/otherDetails", DriverDetailsModel.class);
        assertFalse(savedDetails.isSupervisor());
        Calendar passport = Calendar.getInstance();
        passport.setTimeInMillis(savedDetails.getPassportExpiryDate());
        assertEquals(2031, passport.get(Calendar.YEAR));
        assertEquals(20, passport.get(Calendar.DAY_OF_MONTH));
        Calendar checkIn = Calendar.getInstance();
        checkIn.setTimeInMillis(savedDetails.getCheckInTime());
        assertEquals(9, checkIn.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, checkIn.get(Calendar.MINUTE));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
