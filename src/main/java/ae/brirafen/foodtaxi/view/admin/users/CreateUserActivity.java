/*
 * Registration screen that collects a new user's full name, username, password with confirmation,
 * contact number, role and an optional cropped avatar, then passes a filled UserModel and the
 * image URI to the presenter. The role spinner and the crop activity each report back through
 * their own callbacks, which store the choice in fields that the register button reads later. The
 * presenter drives the progress dialog through setProgress and reports each outcome through a
 * callback. Every create outcome asks the presenter to sign the current user back in and then
 * shows a dialog; only the success path also clears the form.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.AccountantDetailsModel;
import ae.brirafen.foodtaxi.model.DeveloperDetailsModel;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.user.UserAccountActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserAccountActivityPresenterImpl;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.Date;

public class CreateUserActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, UserAccountActivityContract.ActivityView {

    private EditText fullNameInput;
    private EditText userNameInput;
    private EditText pwdInput;
    private EditText cPwdInput;
    private EditText cNumberInput;
    private Dialog mProgressDialog;
    private UserAccountActivityContract.Presenter presenter;
    /**
     * Written by onItemSelected; an empty string means no role has been chosen yet.
     */
    private String selectedRole = "";
    /**
     * Spinner position plus one, so the first spinner item gives 1 and the second gives 2. The
     * register check accepts only values above 1.
     */
    private int selectedRoleId = 0;
    /**
     * Stays null until a crop succeeds and is reset after a successful creation. It is passed to
     * the presenter as it is, so it may be null.
     */
    private Uri imageUri;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        // The presenter is created before initViews and holds this activity as its view, so later
        // callbacks can reach the input fields.
        presenter = new UserAccountActivityPresenterImpl(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.register_btn).setOnClickListener(this);
        fullNameInput = findViewById(R.id.full_name_edit);
        userNameInput = findViewById(R.id.username_edit);
        pwdInput = findViewById(R.id.pass_edit);
        cPwdInput = findViewById(R.id.conf_pass_edit);
        cNumberInput = findViewById(R.id.contact_number_edit);
        imageView = findViewById(R.id.img_view);
        imageView.setOnClickListener(this);
        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.new_user_registration));
        Spinner spinner = findViewById(R.id.spinner_role);
        spinner.setOnItemSelectedListener(this);
        // Non-cancelable so the user cannot dismiss it while a presenter call is running;
        // setProgress shows and hides it.
        mProgressDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progress_dialog).create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.img_view:
                // Opens the cropper with guidelines and a square 1:1 frame. The result comes back
                // to onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
                break;
            case R.id.register_btn:
                // The checks run in order and stop at the first failure, which gets focus and an
                // error message; fields after it are not flagged until that one is filled.
                if (TextUtils.isEmpty(fullNameInput.getText().toString())) {
                    fullNameInput.requestFocus();
                    fullNameInput.setError(getString(R.string.required_text));
                } else if (TextUtils.isEmpty(userNameInput.getText().toString())) {
                    userNameInput.requestFocus();
                    userNameInput.setError(getString(R.string.required_text));
                } else if (TextUtils.isEmpty(pwdInput.getText().toString())) {
                    pwdInput.requestFocus();
                    pwdInput.setError(getString(R.string.required_text));
                } else if (!(pwdInput.getText().toString().equals(cPwdInput.getText().toString()))) {
                    cPwdInput.requestFocus();
                    cPwdInput.setError(getString(R.string.not_matched_text));
                } else if (TextUtils.isEmpty(cNumberInput.getText().toString())) {
                    cNumberInput.requestFocus();
                    cNumberInput.setError(getString(R.string.required_text));
                } else if (!TextUtils.isEmpty(selectedRole) && selectedRoleId > 1) {
                    UserModel userModel = new UserModel();
                    userModel.setFullName(fullNameInput.getText().toString());
                    userModel.setUserName(userNameInput.getText().toString());
                    userModel.setPassword(pwdInput.getText().toString());
                    userModel.setUserRole(selectedRole);
                    userModel.setRoleId(selectedRoleId);
                    userModel.setContactNumber(cNumberInput.getText().toString());
                    // Creation time is stored as epoch milliseconds from the device clock.
                    userModel.setCreatedOn(new Date().getTime());
                    Object detailsModel = null;
                    // String.matches with a plain word is a whole-string regex match, so each
                    // branch acts as an exact comparison. A role matching none of the four names
                    // leaves the details object null. Developer and Accountant details reuse the
                    // contact number as the personal number.
                    if (selectedRole.matches("Restaurant")) {
                        detailsModel = new RestaurantDetailsModel();
                    } else if (selectedRole.matches("Driver")) {
                        detailsModel = new DriverDetailsModel();
                    } else if (selectedRole.matches("Developer")) {
                        DeveloperDetailsModel model = new DeveloperDetailsModel();
                        model.setPersonalNumber(cNumberInput.getText().toString());
                        detailsModel = model;
                    } else if (selectedRole.matches("Accountant")) {
                        AccountantDetailsModel model = new AccountantDetailsModel();
                        model.setPersonalNumber(cNumberInput.getText().toString());
                        detailsModel = model;
                    }
                    userModel.setOtherDetails(detailsModel);
                    presenter.createUser(userModel, imageUri);
                } else {
                    Toast.makeText(this, "Please select user role", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the spinner's items to be Strings; any other item type throws
        // ClassCastException here.
        selectedRole = (String) parent.getItemAtPosition(position);
        selectedRoleId = position + 1;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only crop results are handled here. A result code that is neither OK nor the crop error
        // code, such as a cancel, leaves the previous image in place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                imageUri = result.getUri();
                if (imageView != null) {
                    Glide.with(this).load(imageUri)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Error on image pickup", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setProgress(boolean show) {
        if (show) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onGetUserProfileSuccessful(UserModel model) {

    }

    @Override
    public void onGetUserProfileFailed(String error) {

    }

    @Override
    public void onCreateUserSuccessful(String userID) {
        // The text fields and the image are reset, but the spinner and the selected role are kept
        // for the next registration.
        fullNameInput.setText("");
        userNameInput.setText("");
        pwdInput.setText("");
        cPwdInput.setText("");
        cNumberInput.setText("");
        imageUri = null;
        imageView.setImageResource(R.drawable.admin_dummy);
        // Every create callback calls signInCurrentUser before showing its dialog, on success and
        // on each failure alike.
        presenter.signInCurrentUser();
        showInfoDialog("Successful", "User has been created successfully.");
    }

    @Override
    public void onCreateUserFailed(String error) {
        presenter.signInCurrentUser();
        showInfoDialog("Failed", "Can't create user. " + error);
    }

    @Override
    public void onCreateProfileFailed(String error) {
        presenter.signInCurrentUser();
        showInfoDialog("Failed", "Can't create user profile. " + error);
    }

    @Override
    public void onUploadImageFailed(String error) {
        presenter.signInCurrentUser();
        showInfoDialog("Failed", "Can't upload user image. " + error);
    }

    @Override
    public void onUpdateProfileFailed(String error) {
        presenter.signInCurrentUser();
        showInfoDialog("Failed", "Can't update user profile. " + error);
    }

    /**
     * Builds a blocking dialog that only the button can close. The Ok listener is empty because
     * AlertDialog dismisses itself when a button is pressed.
     */
    private void showInfoDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity first, then tells the presenter the screen is closing.
        super.onBackPressed();
        presenter.onExitActivity();
    }
}
