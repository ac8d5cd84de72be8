/*
 * Tests EditDriverProfileActivity, opened with a "user_id" extra. The first test loads a driver's
 * profile into the form, edits the checkboxes, text, city and the date and time pickers, and
 * saves. It reads each changed field back from UsersProfile and its otherDetails. The second test
 * adds a new photo and checks that the SIM and bike assignments are written to their own nodes.
 * The third opens an id with no profile and expects the failure dialog.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.TestData;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class EditDriverProfileActivityTest extends TestData {

    @Test
    public void loadsTheDriverAndSavesTheEditedFields() {
        DriverDetailsModel details = new DriverDetailsModel();
        // The supervisor flag is set beforehand so the form must show it checked.
        details.setSupervisor(true);
        String uid = user("d1", "Driver", details);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDriverProfileActivity.class).putExtra("user_id", uid);
        EditDriverProfileActivity activity = Robolectric.buildActivity(EditDriverProfileActivity.class, intent).setup().get();
        flush();
        // The full name shown is the one the user() helper stored for "d1".
        assertEquals("Driver d1@foodtaxi.ae", text(activity, R.id.full_name_edit));
        CheckBox supervisor = activity.findViewById(R.id.super_visor_checkbox);
        assertTrue(supervisor.isChecked());

        supervisor.setChecked(false);
        set(activity, R.id.contact_number_edit, "0501112222");
        ((CheckBox) activity.findViewById(R.id.status_checkbox)).setChecked(true);
        set(activity, R.id.status_desc_edit, "on leave");
        ((Spinner) activity.findViewById(R.id.spinner_city)).setSelection(2);
        // Lets the city spinner's selection take effect. Position 2 is expected to save as
        // Sharjah.
        flush();
        activity.findViewById(R.id.passport_exp_btn).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2031, 4, 20);
        picker.findViewById(R.id.ok_btn).performClick();
        activity.findViewById(R.id.check_in_btn).performClick();
        picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_picker)).setHour(9);
        ((TimePicker) picker.findViewById(R.id.time_picker)).setMinute(30);
        // 9 and 30 are expected back as 09:30.
        picker.findViewById(R.id.ok_btn).performClick();

        ((CheckBox) activity.findViewById(R.id.block_checkbox)).setChecked(true);
        activity.findViewById(R.id.update_btn).performClick();  // blocking needs its message
        // With blocking checked and no reason given, the save stops at the reason field.
        assertEquals("Required", ((EditText) activity.findViewById(R.id.block_desc_edit)).getError().toString());
        set(activity, R.id.block_desc_edit, "unpaid cash");
        activity.findViewById(R.id.update_btn).performClick();
        flush();
        assertEquals("User profile has been updated successfully", dialogMessage());

        UserModel saved = read("UsersProfile/" + uid, UserModel.class);
        assertTrue(saved.isStatus());
        assertEquals("on leave", saved.getStatusMessage());
        assertEquals("unpaid cash", saved.getBlockMessage());
        assertEquals("Sharjah", saved.getCity().getCity_name());
        DriverDetailsModel savedDetails = read("UsersProfile/" + uid + "/otherDetails", DriverDetailsModel.class);
        assertFalse(savedDetails.isSupervisor());
        // Only the day, month and year are compared.
        assertEquals("20-05-2031", new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(savedDetails.getPassportExpiryDate()));
        assertEquals("09:30", new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(savedDetails.getCheckInTime()));
    }

    @Test
    public void savingWithANewPictureAlsoAssignsTheSimAndBike() throws Exception {
        DriverDetailsModel details = new DriverDetailsModel();
        // The SIM S7 and bike B9 carry an assignedTo in the profile. Saving must write them to
        // Sims and MotorBikes.
        details.getSimCard().setNumber("S7");
        details.getSimCard().setAssignedTo("d2");
        details.getMotorBike().setBikeNumber("B9");
        details.getMotorBike().setAssignedTo("d2");
        String uid = user("d2", "Driver", details);
        EditDriverProfileActivity activity = open(uid);
        activity.findViewById(R.id.img_view).performClick();
        // The picker result is a 3-byte file, so the saved picture can be checked by its length.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        set(activity, R.id.contact_number_edit, "0501112222");
        activity.findViewById(R.id.update_btn).performClick();
        flush();
        assertEquals("User profile has been updated successfully", dialogMessage());
        // The pictureUrl is parsed as a URI, and the file at its path must hold the 3 bytes.
        assertEquals(3, new File(Uri.parse(read("UsersProfile/" + uid + "/pictureUrl", String.class)).getPath()).length());
        assertEquals("d2", read("Sims/S7/assignedTo", String.class));
        assertEquals("d2", read("MotorBikes/B9/assignedTo", String.class));
    }

    @Test
    public void aUserWithNoProfileShowsTheFailure() {
        open("no-such-user");
        // No profile exists for that id, so loading ends in the failure dialog.
        assertEquals("Unable to get user profile. Could not find user profile.", dialogMessage());
    }

    private static EditDriverProfileActivity open(String uid) {
        // Same setup as the first test, plus a flush so the profile load has finished before the
        // caller asserts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditDriverProfileActivity.class).putExtra("user_id", uid);
        EditDriverProfileActivity activity = Robolectric.buildActivity(EditDriverProfileActivity.class, intent).setup().get();
        flush();
        return activity;
    }
}
