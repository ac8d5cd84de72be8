/*
 * Drives CreateUserActivity as a signed-in admin. A mismatched confirmation and then a missing
 * role each stop registration. After that, a picked photo and the Driver role let it create the
 * account. The test then checks that the admin is the current user again. It signs in as the new
 * user to read the stored profile, the photo file and the password hash.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.*;
import ae.brirafen.foodtaxi.view.admin.AdminTestKit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.*;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CreateUserActivityTest extends AdminTestKit {

    @Test
    public void createsAccountProfileAndPhotoThenSignsTheAdminBackIn() throws Exception {
        // Besides signing in, signInAdmin stores the admin's email and password in the "session"
        // Preferences. The later check expects the admin to be current again after creation.
        signInAdmin();
        CreateUserActivity activity = Robolectric.buildActivity(CreateUserActivity.class).setup().get();
        set(activity, R.id.full_name_edit, "New Driver");
        set(activity, R.id.username_edit, "new@foodtaxi.ae");
        set(activity, R.id.pass_edit, "secret2");
        set(activity, R.id.conf_pass_edit, "secret3");
        set(activity, R.id.contact_number_edit, "0509999999");
        activity.findViewById(R.id.register_btn).performClick();
        assertEquals("Does not match", ((EditText) activity.findViewById(R.id.conf_pass_edit)).getError().toString());
        set(activity, R.id.conf_pass_edit, "secret2");
        activity.findViewById(R.id.register_btn).performClick();  // role 0, "All"
        flush();
        // Role position 0 is "All", which is not a role a user can have.
        assertEquals("Please select user role", ShadowToast.getTextOfLatestToast());
        // The only profile is still the admin's own, so nothing was written.
        assertEquals(1, read("UsersProfile", Map.class).size());

        activity.findViewById(R.id.img_view).performClick();  // the cropper asks Android for an image
        // Tapping the image starts a picker for a result. The test answers it with a 3-byte file.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((Spinner) activity.findViewById(R.id.spinner_role)).setSelection(2);  // Driver
        flush();
        // Registering now has a photo, the Driver role and matching passwords.
        activity.findViewById(R.id.register_btn).performClick();
        flush();
        assertEquals("User has been created successfully.", dialogMessage());
        assertEquals("admin@foodtaxi.ae", FirebaseAuth.getInstance().getCurrentUser().getEmail());

        // Signing in as the new user is how the test learns its uid.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("new@foodtaxi.ae", "secret2").isSuccessful());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        UserModel user = read("UsersProfile/" + uid, UserModel.class);
        assertEquals("Driver", user.getUserRole());
        assertEquals("0509999999", user.getContactNumber());
        assertNotNull(read("UsersProfile/" + uid + "/otherDetails", DriverDetailsModel.class));
        // The stored picture URL points to a copy of the 3-byte photo.
        assertEquals(3, new File(Uri.parse(user.getPictureUrl()).getPath()).length());
        String[] saltHash = user.getPassword().split(":");  // a salted PBKDF2 hash of the password
        // The hash is recomputed with PBKDF2WithHmacSHA1, the Base64 salt from before the colon,
        // 10000 iterations and a 256-bit key. It must equal the part after the colon.
        byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(
                "secret2".toCharArray(), Base64.decode(saltHash[0], Base64.NO_WRAP), 10000, 256)).getEncoded();
        assertEquals(saltHash[1], Base64.encodeToString(hash, Base64.NO_WRAP));
    }
}
