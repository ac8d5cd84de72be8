/*
 * Admin screen for editing a driver's profile: it loads the profile named by the "user_id" Intent
 * extra through the presenter, shows it, and sends the edited model back through updateProfile.
 * One UserModel instance, together with its DriverDetailsModel, is shared by every handler. The
 * date pickers, the time pickers and the city spinner write into that instance as soon as the user
 * picks a value. The update button copies the text and checkbox values into the same instance
 * before calling the presenter. When the profile arrives, the loaded model replaces the instance,
 * so any edits made before then are dropped.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.City;
import ae.brirafen.foodtaxi.model.DriverDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.admin.user.UserProfileActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserProfileActivityPresenterImpl;
import ae.brirafen.foodtaxi.utils.DateUtility;
import ae.brirafen.foodtaxi.view.common.LocationActivity;
import ae.brirafen.foodtaxi.view.restaurant.AreaSelectionActivity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EditDriverProfileActivity extends AppCompatActivity implements View.OnClickListener,
        UserProfileActivityContract.ActivityView, AdapterView.OnItemSelectedListener {

    private Dialog mProgressDialog;
    /**
     * Starts as an empty model so the handlers have a target before the profile loads.
     * onGetUserProfileSuccessful then replaces it with the loaded model.
     */
    private UserModel userModel = new UserModel();
    /**
     * Set only when a crop succeeds with a non-null URI. Otherwise updateProfile receives null.
     */
    private Uri imageUri;
    //Views
    private Spinner citySpinner;
    private EditText fullNameInput;
    private EditText cNumberInput;
    private EditText pNumberInput;
    private CheckBox statusCheckBox;
    private EditText statusDescInput;
    private CheckBox blockCheckBox;
    private EditText blockDescInput;
    private ImageView imageView;
    private CheckBox supervisorCheckBox;
    private TextView pExpBtn;
    private TextView vExpBtn;
    private TextView numberTv;
    private TextView nameTv;
    private TextView cNameTv;
    private TextView modelYearTv;
    private ImageView bikeImageView;
    private TextView checkInBtn;
    private TextView checkOutBtn;
    private UserProfileActivityContract.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_driver_profile);
        presenter = new UserProfileActivityPresenterImpl(this);
        initViews();
        // The starting Intent must carry extras, because getExtras() is dereferenced directly. If
        // the user_id key is missing, the profile is requested with an empty string.
        String userID = getIntent().getExtras().getString("user_id", "");
        // The profile arrives asynchronously through onGetUserProfileSuccessful or
        // onGetUserProfileFailed.
        presenter.getUserProfile(userID, "Restaurant");
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        checkInBtn = findViewById(R.id.check_in_btn);
        checkInBtn.setOnClickListener(this);
        checkOutBtn = findViewById(R.id.check_out_btn);
        checkOutBtn.setOnClickListener(this);
        pExpBtn = findViewById(R.id.passport_exp_btn);
        pExpBtn.setOnClickListener(this);
        vExpBtn = findViewById(R.id.visa_exp_btn);
        vExpBtn.setOnClickListener(this);
        numberTv = findViewById(R.id.number_tv);
        nameTv = findViewById(R.id.name_tv);
        cNameTv = findViewById(R.id.company_tv);
        modelYearTv = findViewById(R.id.model_tv);
        bikeImageView = findViewById(R.id.bike_image);
        fullNameInput = findViewById(R.id.full_name_edit);
        cNumberInput = findViewById(R.id.contact_number_edit);
        pNumberInput = findViewById(R.id.p_number_edit);
        statusCheckBox = findViewById(R.id.status_checkbox);
        statusDescInput = findViewById(R.id.status_desc_edit);
        blockCheckBox = findViewById(R.id.block_checkbox);
        blockDescInput = findViewById(R.id.block_desc_edit);
        supervisorCheckBox = findViewById(R.id.super_visor_checkbox);
        imageView = findViewById(R.id.img_view);
        imageView.setOnClickListener(this);
        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.update_profile));
        mProgressDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progress_dialog).create();
        citySpinner = findViewById(R.id.spinner_city);
        citySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.location_btn:
                Intent intent1 = new Intent(this, LocationActivity.class);
                startActivityForResult(intent1, 7);
                break;
            // The second argument selects the field that showDatePicker writes: 1 means passport
            // expiry, anything else means visa expiry.
            case R.id.passport_exp_btn:
                showDatePicker(pExpBtn, 1);
                break;
            case R.id.visa_exp_btn:
                showDatePicker(vExpBtn, 2);
                break;
            // Same convention for times: 1 writes the check-in time and anything else writes the
            // check-out time.
            case R.id.check_in_btn:
                showTimePicker(checkInBtn, 1);
                break;
            case R.id.check_out_btn:
                showTimePicker(checkOutBtn, 2);
                break;
            case R.id.origin_btn:
                Intent intent = new Intent(this, AreaSelectionActivity.class);
                intent.putExtra("user_role", userModel.getUserRole());
                startActivityForResult(intent, 6);
                break;
            case R.id.img_view:
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
                break;
            case R.id.update_btn:
                // Checks run in order and stop at the first failure. A block description is
                // required only when the block box is ticked.
                if (TextUtils.isEmpty(fullNameInput.getText().toString())) {
                    fullNameInput.requestFocus();
                    fullNameInput.setError(getString(R.string.required_text));
                } else if (TextUtils.isEmpty(cNumberInput.getText().toString())) {
                    cNumberInput.requestFocus();
                    cNumberInput.setError(getString(R.string.required_text));
                } else if (blockCheckBox.isChecked() && TextUtils.isEmpty(blockDescInput.getText().toString())) {
                    blockDescInput.requestFocus();
                    blockDescInput.setError(getString(R.string.required_text));
                } else {
                    userModel.setFullName(fullNameInput.getText().toString());
                    userModel.setContactNumber(cNumberInput.getText().toString());
                    // The status and block messages are saved whatever the checkbox states are, so
                    // text typed into an unticked field is kept.
                    userModel.setStatus(statusCheckBox.isChecked());
                    userModel.setStatusMessage(statusDescInput.getText().toString());
                    userModel.setBlocked(blockCheckBox.isChecked());
                    userModel.setBlockMessage(blockDescInput.getText().toString());
                    // Assumes the loaded details are a DriverDetailsModel. The supervisor flag is
                    // set on that object in place, and userModel still refers to it, so no setter
                    // call is needed.
                    DriverDetailsModel detailsModel = (DriverDetailsModel) userModel.getOtherDetails();
                    detailsModel.setSupervisor(supervisorCheckBox.isChecked());
                    presenter.updateProfile(userModel, imageUri);
                }
                break;
            default:
                break;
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
        userModel = model;
        // Everything is filled inside one try block. If any step throws, for example a null city
        // or null details, the views after that point are left as they were and the exception is
        // only printed.
        try {
            fullNameInput.setText(model.getFullName());
            cNumberInput.setText(userModel.getContactNumber());
            // The city id is used directly as the spinner position, matching onItemSelected, which
            // stores the position as the id. A city with id 3 selects item 3. This setSelection
            // call can itself fire onItemSelected.
            citySpinner.setSelection(userModel.getCity().getCity_id());
            DriverDetailsModel detailsModel = (DriverDetailsModel) model.getOtherDetails();
            supervisorCheckBox.setChecked(detailsModel.isSupervisor());
            // Expiry dates are shown as a two-digit day, an English short month name and a
            // four-digit year. The ENGLISH locale keeps month names the same whatever the device
            // language is.
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            vExpBtn.setText(format.format(detailsModel.getVisaExpiryDate()));
            pExpBtn.setText(format.format(detailsModel.getPassportExpiryDate()));
            // Times use a 12-hour clock with an AM/PM marker. An hour of 14 and a minute of 5 show
            // as 02:05 PM.
            format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
            checkInBtn.setText(format.format(detailsModel.getCheckInTime()));
            checkOutBtn.setText(format.format(detailsModel.getCheckOutTime()));
            statusCheckBox.setChecked(model.isStatus());
            statusDescInput.setText(model.getStatusMessage());
            blockCheckBox.setChecked(model.isBlocked());
            blockDescInput.setText(model.getBlockMessage());
            setImage(model.getPictureUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGetUserProfileFailed(String error) {
        showInfoDialog("Failed", "Unable to get user profile. " + error);
    }

    @Override
    public void onUploadImageFailed(String error) {
        showInfoDialog("Successful", "User profile has been updated but could not complete process, unable to upload image. " + error);
    }

    @Override
    public void onUpdateProfileSuccessful() {
        showInfoDialog("Successful", "User profile has been updated successfully");
    }

    @Override
    public void onUpdateProfileFailed(String error) {
        showInfoDialog("Successful", "User profile has been updated but could not complete process, unable to update image link in profile. " + error);
    }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK is ignored for every request code, so crop errors and cancels
        // do nothing here.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            imageUri = result.getUri();
            if (imageUri != null) {
                setImage(imageUri.toString());
            }
        }
    }

    /**
     * Accepts either the stored picture URL or a local crop URI string, and draws the image
     * circle-cropped into the avatar view.
     */
    private void setImage(String url) {
        Glide.with(this).load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * Builds a custom non-cancelable date dialog. Only Ok writes the chosen date into the driver
     * details and the label; Cancel changes nothing.
     */
    private void showDatePicker(final TextView tv, final int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.date_picker_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        TextView titleTV = view.findViewById(R.id.title_tv);
        titleTV.setText("");
        TextView okBtn = view.findViewById(R.id.ok_btn);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        builder.setView(view);
        // The dialog is final so the Ok and Cancel listeners below can dismiss it.
        final Dialog dialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's day, month and year are passed straight to DateUtility to build the
                // Calendar whose millis are stored.
                Calendar calendar = DateUtility.getCustomDate(datePicker.getDayOfMonth(), datePicker.getMonth(), datePicker.getYear());
                // The details object is modified in place. Passing it back to setOtherDetails
                // reassigns the same reference.
                DriverDetailsModel detailsModel = (DriverDetailsModel) userModel.getOtherDetails();
                if (which == 1) {
                    detailsModel.setPassportExpiryDate(calendar.getTimeInMillis());
                } else {
                    detailsModel.setVisaExpiryDate(calendar.getTimeInMillis());
                }
                userModel.setOtherDetails(detailsModel);
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                tv.setText(dateFormat.format(calendar.getTime()));
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Unlike the date dialog, this one writes to the model and the label on every change of the
     * picker. Ok and Cancel both only dismiss, so Cancel does not undo a change already made.
     */
    private void showTimePicker(final TextView tv, final int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.time_picker_dialog, null);
        TimePicker timePicker = view.findViewById(R.id.time_picker);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // The stored time is today's date with the chosen hour and minute and seconds set
                // to zero. An hour of 14 and a minute of 30 show as 02:30 PM.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                DriverDetailsModel detailsModel = (DriverDetailsModel) userModel.getOtherDetails();
                if (which == 1) {
                    detailsModel.setCheckInTime(calendar.getTimeInMillis());
                } else {
                    detailsModel.setCheckOutTime(calendar.getTimeInMillis());
                }
                userModel.setOtherDetails(detailsModel);
                SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
                tv.setText(dateFormat.format(calendar.getTime()));
            }
        });
        TextView titleTV = view.findViewById(R.id.title_tv);
        titleTV.setText("");
        TextView okBtn = view.findViewById(R.id.ok_btn);
        TextView cancelBtn = view.findViewById(R.id.cancel_btn);
        builder.setView(view);
        final Dialog dialog = builder.create();
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String cityName = (String) parent.getItemAtPosition(position);
        // Position 0 leaves the model's city unchanged. Any other position becomes a new City
        // whose id equals the position and whose name is the item text.
        if (position == 0)
            return;
        City city = new City();
        city.setCity_id(position);
        city.setCity_name(cityName);
        userModel.setCity(city);
        Toast.makeText(this, "Selected City: " + cityName, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
