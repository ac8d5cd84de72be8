/*
 * Login screen that checks the email and password fields, saves both to the "session" preferences
 * and asks the presenter to sign in. The presenter reports back through the LoginView callbacks:
 * setProgress shows or hides a blocking dialog, and a successful sign-in stores the user in
 * LoginSession, closes this screen and opens the home activity for the user's role. A
 * forgot-password dialog sends a reset request through the same presenter, whose result comes back
 * as an info dialog. onDestroy tells the presenter the activity is finishing.
 */
package ae.brirafen.foodtaxi.view.login;

import ae.brirafen.foodtaxi.R;
import ae.brirafen.foodtaxi.firebase.Preferences;
import ae.brirafen.foodtaxi.model.UserModel;
import ae.brirafen.foodtaxi.presenter.login.LoginContract;
import ae.brirafen.foodtaxi.presenter.login.LoginPresenterImpl;
import ae.brirafen.foodtaxi.session.LoginSession;
import ae.brirafen.foodtaxi.utils.InfoDialog;
import ae.brirafen.foodtaxi.view.admin.AdminActivity;
import ae.brirafen.foodtaxi.view.driver.DriverHomeActivity;
import ae.brirafen.foodtaxi.view.restaurant.RestaurantHomeActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LoginContract.LoginView, AdapterView.OnItemSelectedListener {

    private LoginContract.Presenter mPresenter;

    private EditText mEmailEdit, mPassEdit;

    private Preferences mPrefs;

    private Dialog progressDialog;

    /**
     * Set by onItemSelected to the spinner position plus one, so the first entry gives 1.
     */
    private int mUserRole = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPresenter = new LoginPresenterImpl(this);
        // Uses the same "session" preferences that initViews reads to prefill the last entered
        // email.
        mPrefs = new Preferences(this, "session");

        initViews();
    }

    private void initViews() {

        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.forgot_pass_btn).setOnClickListener(this);
        mEmailEdit = findViewById(R.id.email_edit);
        mPassEdit = findViewById(R.id.pass_edit);


        // Not cancelable, so the user cannot close it while a request is running; only
        // setProgress(false) dismisses it.
        progressDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(R.layout.progress_dialog)
                .create();

        String email = mPrefs.getEmail();
        if (!TextUtils.isEmpty(email)) {
            mEmailEdit.setText(email);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                validateAndSignIn();
                break;
            case R.id.forgot_pass_btn:
                showResetPasswordDialog();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        try {
            // Restyles the chosen entry in white with the DroidSans asset font; a failure here is
            // printed and also skips setting mUserRole.
            TextView tv = (TextView) adapterView.getSelectedView();
            tv.setTextColor(getResources().getColor(R.color.white));
            tv.setTypeface(Typeface.createFromAsset(getAssets(), "font/DroidSans.ttf"));

            mUserRole = pos + 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    private void validateAndSignIn() {
        String email = mEmailEdit.getText().toString(), password = mPassEdit.getText().toString();

        // The email is checked first, so with both fields empty only the email field shows the
        // error and gets focus.
        if (!TextUtils.isEmpty(email)) {
            if (!TextUtils.isEmpty(password)) {

                // Both values are saved before the request, so they stay stored even when sign-in
                // then fails.
                mPrefs.putEmail(email);
                mPrefs.putPassword(password);
                mPresenter.signInUser(email, password);

            } else {
                mPassEdit.requestFocus();
                mPassEdit.setError(getString(R.string.required_text));
            }

        } else {
            mEmailEdit.requestFocus();
            mEmailEdit.setError(getString(R.string.required_text));
        }
    }

    @Override
    public void onSignInSuccess(UserModel userModel) {
        // A null user does nothing: no toast, no session and no navigation.
        if (userModel != null) {
            Toast.makeText(this, getString(R.string.signin_success_text), Toast.LENGTH_SHORT).show();

            Intent intent = null;
            try {
                // matches() needs the whole role string to equal the pattern, case-sensitive, so
                // "admin" or "Admin " selects no screen.
                if(userModel.getUserRole().matches("Admin")) {
                    intent = new Intent(this, AdminActivity.class);
                } else if(userModel.getUserRole().matches("Restaurant")) {
                    intent = new Intent(this, RestaurantHomeActivity.class);
                } else if(userModel.getUserRole().matches("Driver")) {
                    intent = new Intent(this, DriverHomeActivity.class);
                }

                // The session is saved and this screen finished even when the role matched
                // nothing, which leaves the intent null and opens no next screen.
                LoginSession session = new LoginSession(this);
                session.setSessionData(userModel);
                finish();
                if (intent != null) {
                    startActivity(intent);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onSignInFailed(String error) {
        InfoDialog.showDialog(this, getString(R.string.signin_failed_title_text), error);
    }

    @Override
    public void onResetPasswordRequestSent() {
        InfoDialog.showDialog(this, getString(R.string.pass_reset), getString(R.string.pass_reset_dialog_desc));
    }

    @Override
    public void onResetPasswordRequestFailed(String error) {
        InfoDialog.showDialog(this, getString(R.string.forgot_password_text), error);
    }

    @Override
    public void setProgress(boolean active) {
        if (active) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    private void showResetPasswordDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        View customView = LayoutInflater.from(this).inflate(R.layout.pass_reset_dialog, null);

        final EditText editText = customView.findViewById(R.id.email_edit);
        TextView sendBtn = customView.findViewById(R.id.send_btn);
        TextView cancelBtn = customView.findViewById(R.id.cancel_btn);

        builder.setView(customView);
        final Dialog dialog = builder.create();

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty email does nothing and keeps the dialog open; otherwise the request is
                // sent and the dialog closes at once, with the result arriving later through the
                // reset callbacks.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    mPresenter.sendPasswordResetRequest(editText.getText().toString());
                    dialog.dismiss();
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Called before super.onDestroy so the presenter is told while the activity is still
        // valid.
        mPresenter.onFinishActivity();
        super.onDestroy();
    }
}
