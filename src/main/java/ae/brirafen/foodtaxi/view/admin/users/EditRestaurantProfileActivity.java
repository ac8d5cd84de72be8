/*
 * Lets an admin load one restaurant user's profile, edit it and save it back through the
 * presenter. onCreate reads the user id extra and asks the presenter for the profile. The
 * presenter answers through onGetUserProfileSuccessful, which keeps the returned UserModel and
 * fills the form; the other callbacks show dialogs. The origin zone, coordinates, front picture
 * URL and cropped image URI are kept in fields. They are set by the loaded profile or by results
 * from the zone picker, location picker and cropper, and the update button reads them back when it
 * builds the models. Saving edits the same UserModel that was loaded, so its fields that are not
 * on this form keep their loaded values.
 */
package ae.brirafen.foodtaxi.view.admin.users;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.model.Address;
import ae.brirafen.foodtaxi.model.City;
import ae.brirafen.foodtaxi.model.RestaurantDetailsModel;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.model.Zone;
import ae.brirafen.foodtaxi.presenter.admin.user.UserAccountActivityContract;
import ae.brirafen.foodtaxi.presenter.admin.user.UserAccountActivityPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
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
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class EditRestaurantProfileActivity extends AppCompatActivity implements View.OnClickListener,
        UserAccountActivityContract.ActivityView, AdapterView.OnItemSelectedListener {
    /**
     * Form inputs; z1Input to z5Input each hold one zone rate, parsed as a float on update.
     */
    private EditText fullNameInput, cNumberInput, landLineInput, addressInput, licenseInput,
            trnInput, z1Input, z2Input, z3Input, z4Input, z5Input,statusDescInput, blockDescInput, discountInput;
    private ImageView imageView;
    /**
     * Local URI of the cropped picture; it stays null until a crop succeeds and is passed to
     * updateProfile as it is.
     */
    private Uri imageUri;
    private TextView locationBtn, originBtn;
    private Dialog mProgressDialog;

    /**
     * Origin zone sent with the update, replaced by the loaded profile's zone or by the zone
     * returned from AreaSelectionActivity; a zone number of 0 blocks saving.
     */
    private Zone mZone = new Zone();
    /**
     * Restaurant location; 0 means none is known, and the update sends whatever is held here.
     */
    private double latitude = 0d, longitude = 0d;
    /**
     * Front picture URL copied from the loaded address so the update writes it back unchanged.
     */
    private String frontPictureUrl = "";
    private UserAccountActivityContract.Presenter presenter;
    private CheckBox statusCheckBox, blockCheckBox;
    /**
     * Starts empty and is replaced by the loaded profile; the city spinner and the update button
     * both write into whichever instance is current.
     */
    private UserModel userModel = new UserModel();
    private Spinner citySpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_restaurant_profile);
        // The presenter gets this activity as its view, so its results come back through the
        // callback methods below.
        presenter = new UserAccountActivityPresenterImpl(this);
        initViews();
        // The starting intent must carry extras; a missing "user_id" key yields an empty id.
        String userId = getIntent().getExtras().getString("user_id", "");
        // The profile arrives later through onGetUserProfileSuccessful or onGetUserProfileFailed.
        presenter.getUserProfile(userId, "Restaurant");
    }

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.update_btn).setOnClickListener(this);
        locationBtn = findViewById(R.id.location_btn);
        locationBtn.setOnClickListener(this);
        originBtn = findViewById(R.id.origin_btn);
        originBtn.setOnClickListener(this);

        fullNameInput = findViewById(R.id.full_name_edit);
        cNumberInput = findViewById(R.id.contact_number_edit);
        landLineInput = findViewById(R.id.land_line_edit);
        addressInput = findViewById(R.id.address_edit);
        licenseInput = findViewById(R.id.license_edit);
        trnInput = findViewById(R.id.trn_edit);
        discountInput = findViewById(R.id.discount_edit);
        z1Input = findViewById(R.id.z_1_edit);
        z2Input = findViewById(R.id.z_2_edit);
        z3Input = findViewById(R.id.z_3_edit);
        z4Input = findViewById(R.id.z_4_edit);
        z5Input = findViewById(R.id.z_5_edit);
        statusCheckBox = findViewById(R.id.status_checkbox);
        statusDescInput = findViewById(R.id.status_desc_edit);
        blockCheckBox = findViewById(R.id.block_checkbox);
        blockDescInput = findViewById(R.id.block_desc_edit);
        imageView = findViewById(R.id.img_view);
        imageView.setOnClickListener(this);

        TextView titleTv = findViewById(R.id.activity_title_tv);
        titleTv.setText(getString(R.string.update_profile));
        // Built once and reused by setProgress; it is not cancelable, so the user cannot dismiss
        // it while the presenter works.
        mProgressDialog = new AlertDialog.Builder(this).setCancelable(false).setView(R.layout.progress_dialog).create();
        citySpinner = findViewById(R.id.spinner_city);
        citySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.img_view:
                // Opens the cropper with a 1:1 frame; the result comes back through
                // onActivityResult under CropImage's own request code.
                CropImage.activity()
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(this);
                break;
            case R.id.location_btn: {
                Intent intent = new Intent(this, LocationActivity.class);
                // Request code 7 is matched in onActivityResult to read latitude and longitude.
                startActivityForResult(intent, 7);
            }
            break;
            case R.id.origin_btn: {
                Intent intent = new Intent(this, AreaSelectionActivity.class);
                // Passes the logged-in session's role to the picker as "user_role"; request code 6
                // brings back the chosen zone in onActivityResult.
                intent.putExtra("user_role", new LoginSession(this).getSessionData().getUserRole());
                startActivityForResult(intent, 6);
            }
            break;
            case R.id.update_btn: {
                // Checks run in order and stop at the first failure. Each break leaves the switch
                // before anything is sent, so only the first empty field gets focus and an error.
                if (TextUtils.isEmpty(fullNameInput.getText().toString())) {
                    fullNameInput.requestFocus();
                    fullNameInput.setError(getString(R.string.required_text));
                    break;
                }
                if (TextUtils.isEmpty(cNumberInput.getText().toString())) {
                    cNumberInput.requestFocus();
                    cNumberInput.setError(getString(R.string.required_text));
                    break;
                }
                // A zone number of 0 counts as no origin chosen; the user is told by a toast
                // instead of a field error.
                if (mZone.getZone_no() == 0) {
                    Toast.makeText(this, "please select the origin point", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (TextUtils.isEmpty(z1Input.getText().toString())) {
                    z1Input.requestFocus();
                    z1Input.setError(getString(R.string.required_text));
                    break;
                }
                if (TextUtils.isEmpty(z2Input.getText().toString())) {
                    z2Input.requestFocus();
                    z2Input.setError(getString(R.string.required_text));
                    break;
                }
                if (TextUtils.isEmpty(z3Input.getText().toString())) {
                    z3Input.requestFocus();
                    z3Input.setError(getString(R.string.required_text));
                    break;
                }
                if (TextUtils.isEmpty(z4Input.getText().toString())) {
                    z4Input.requestFocus();
                    z4Input.setError(getString(R.string.required_text));
                    break;
                }
                if (TextUtils.isEmpty(z5Input.getText().toString())) {
                    z5Input.requestFocus();
                    z5Input.setError(getString(R.string.required_text));
                    break;
                }
                // The block reason is required only when the block box is ticked; return has the
                // same effect here as the breaks above.
                if (blockCheckBox.isChecked() && TextUtils.isEmpty(blockDescInput.getText().toString())) {
                    blockDescInput.requestFocus();
                    blockDescInput.setError(getString(R.string.required_text));
                    return;
                }

                // From here the loaded UserModel is changed in place. If the number parsing below
                // fails, these values stay set on it even though nothing is sent.
                userModel.setFullName(fullNameInput.getText().toString());
                userModel.setContactNumber(cNumberInput.getText().toString());

                userModel.setStatus(statusCheckBox.isChecked());
                userModel.setStatusMessage(statusDescInput.getText().toString());
                userModel.setBlocked(blockCheckBox.isChecked());
                userModel.setBlockMessage(blockDescInput.getText().toString());

                // A new details object is built on each save, so any details field not set below
                // takes the new model's default instead of the loaded value.
                RestaurantDetailsModel detailsModel = new RestaurantDetailsModel();

                detailsModel.setLandLineNumber(landLineInput.getText().toString());
                detailsModel.setOriginPoint(mZone);
                // Float.valueOf throws NumberFormatException on text such as "abc" or "12,5",
                // while "12.5" gives 12.5f. Any such failure shows a toast and breaks out before
                // the address is built or the presenter is called.
                try {
                    detailsModel.setZ1Rate(Float.valueOf(z1Input.getText().toString()));
                    detailsModel.setZ2Rate(Float.valueOf(z2Input.getText().toString()));
                    detailsModel.setZ3Rate(Float.valueOf(z3Input.getText().toString()));
                    detailsModel.setZ4Rate(Float.valueOf(z4Input.getText().toString()));
                    detailsModel.setZ5Rate(Float.valueOf(z5Input.getText().toString()));
                    detailsModel.setLandLineNumber(landLineInput.getText().toString());
                    detailsModel.setLicenseNo(licenseInput.getText().toString());
                    detailsModel.setTrnNo(trnInput.getText().toString());
                    // A blank discount is skipped, leaving the new model's default discount.
                    if (!TextUtils.isEmpty(discountInput.getText().toString())) {
                        detailsModel.setDiscount(Float.valueOf(discountInput.getText().toString()));
                    }
                } catch (NumberFormatException ex) {
                    Toast.makeText(this, "please enter a valid number", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Coordinates and the front picture URL come from fields rather than inputs, so
                // they hold the loaded or picked values.
                Address address = new Address();
                address.setLatitude(latitude);
                address.setLongitude(longitude);
                address.setFrontPictureUrl(frontPictureUrl);
                address.setAddress(addressInput.getText().toString());
                detailsModel.setAddress(address);

                userModel.setOtherDetails(detailsModel);
                // imageUri is null unless a crop has succeeded since the activity started; the
                // outcome comes back through onCreateUserSuccessful or the failure callbacks.
                presenter.updateProfile(userModel, imageUri);
            }
            break;

        }
    }

    /**
     * Called by the presenter to show or hide the modal wait dialog.
     */
    @Override
    public void setProgress(boolean v) {
        if (v) {
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void onGetUserProfileSuccessful(UserModel userModel) {
        // Kept so the update edits this same object instead of the empty starting one.
        this.userModel = userModel;
        // Any exception, such as getOtherDetails not being a RestaurantDetailsModel or the address
        // being null, is printed. It stops filling the remaining fields, which keep their previous
        // contents.
        try {
            fullNameInput.setText(userModel.getFullName());
            cNumberInput.setText(userModel.getContactNumber());
            // The spinner position equals the city id, the same mapping onItemSelected uses when
            // it stores the position as city_id.
            citySpinner.setSelection(userModel.getCity().getCity_id());

            RestaurantDetailsModel detailsModel = (RestaurantDetailsModel) userModel.getOtherDetails();
            mZone = detailsModel.getOriginPoint();
            frontPictureUrl = detailsModel.getAddress().getFrontPictureUrl();

            // Coordinates are taken only when both are non-zero. For example, latitude 25.2 with
            // longitude 0 leaves both fields at 0 and the location button text unchanged.
            if (detailsModel.getAddress().getLatitude() != 0d && detailsModel.getAddress().getLongitude() != 0d) {
                latitude = detailsModel.getAddress().getLatitude();
                longitude = detailsModel.getAddress().getLongitude();
                locationBtn.setText(String.format("%s, %s", latitude, longitude));
            }

            landLineInput.setText(detailsModel.getLandLineNumber());
            addressInput.setText(detailsModel.getAddress().getAddress());
            originBtn.setText(String.format("Zone-%s %s", detailsModel.getOriginPoint().getZone_no(), detailsModel.getOriginPoint().getArea_name()));
            licenseInput.setText(detailsModel.getLicenseNo());
            trnInput.setText(detailsModel.getTrnNo());
            // Rates and discount are shown with String.valueOf, so a float 5 appears as "5.0",
            // which Float.valueOf accepts back on save.
            discountInput.setText(String.valueOf(detailsModel.getDiscount()));
            z1Input.setText(String.valueOf(detailsModel.getZ1Rate()));
            z2Input.setText(String.valueOf(detailsModel.getZ2Rate()));
            z3Input.setText(String.valueOf(detailsModel.getZ3Rate()));
            z4Input.setText(String.valueOf(detailsModel.getZ4Rate()));
            z5Input.setText(String.valueOf(detailsModel.getZ5Rate()));

            statusCheckBox.setChecked(userModel.isStatus());
            statusDescInput.setText(userModel.getStatusMessage());
            blockCheckBox.setChecked(userModel.isBlocked());
            blockDescInput.setText(userModel.getBlockMessage());

            // The picture URL goes to Glide as it is; the same helper also shows a freshly cropped
            // local URI.
            setImage(userModel.getPictureUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onGetUserProfileFailed(String error) {
        // Shown as a dialog so the message stays until the admin presses Ok.
        showInfoDialog("Failed", "Unable to get user profile. " + error);
    }

    /**
     * Reached through the presenter after an update, since this view shares the create-user
     * contract; the message therefore reports an update.
     */
    @Override
    public void onCreateUserSuccessful(String userId) {
        showInfoDialog("Successful", "User profile has been updated successfully.");
    }

    /**
     * Failures of this kind show nothing on this screen.
     */
    @Override
    public void onCreateUserFailed(String error) {

    }

    @Override
    public void onCreateProfileFailed(String error) {
        showInfoDialog("Failed", "Can't update user profile. " + error);
    }

    @Override
    public void onUploadImageFailed(String error) {
        // Titled "Successful" because the profile data was saved and only the image upload failed.
        showInfoDialog("Successful",
                "User profile has been updated but could not complete process, unable to upload image. " + error);
    }

    @Override
    public void onUpdateProfileFailed(String error) {
        // Also titled "Successful": the profile was saved, but writing the image link into it did
        // not complete.
        showInfoDialog("Successful",
                "User profile has been updated but could not complete process, unable to update image link in profile. "
                        + error);
    }

    /**
     * Non-cancelable, so the dialog stays until Ok is pressed; the empty listener still closes it
     * because AlertDialog buttons dismiss the dialog by default.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or cropper returns early and keeps the previous zone, location or
        // image.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // Stored for the next update; the preview shows the local URI right away.
            imageUri = result.getUri();
            if (imageUri != null) {
                setImage(imageUri.toString());
            }
        } else if (requestCode == 6) {
            // origin zone picked in AreaSelectionActivity
            try {
                // The zone is read as a Parcelable under "selected_zone"; any exception while
                // reading or showing it is printed.
                mZone = data.getParcelableExtra("selected_zone");
                originBtn.setText(String.format("Zone-%s %s", mZone.getZone_no(), mZone.getArea_name()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (requestCode == 7) {
            // coordinates picked in LocationActivity
            latitude = data.getDoubleExtra("latitude", 0d);
            longitude = data.getDoubleExtra("longitude", 0d);
            locationBtn.setText(String.format("%s, %s", latitude, longitude));
        }
    }

    /**
     * Loads a URL or local URI string into the round preview with a circle crop.
     */
    private void setImage(String url) {
        Glide.with(this)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    /**
     * Stores the spinner position as the city id, so position 3 becomes city_id 3, matching how
     * onGetUserProfileSuccessful selects the spinner. Position 0 leaves the city unchanged.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the spinner's entries to be strings.
        String cityName = (String) parent.getItemAtPosition(position);
        if(position != 0) {
            City city = new City();
            city.setCity_id(position);
            city.setCity_name(cityName);
            userModel.setCity(city);
            Toast.makeText(this, "Selected City: " + cityName, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
