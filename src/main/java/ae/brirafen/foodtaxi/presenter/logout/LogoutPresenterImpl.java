/*
 * Signs the current user out of Firebase Authentication, either after a confirmation dialog or
 * directly, and tells the view once the auth state changes. directLogout registers this object as
 * an auth-state listener before signing out, and the listener removes itself after its first call.
 */
package ae.brirafen.foodtaxi.presenter.logout;

import ae.brirafen.foodtaxi.R;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

public class LogoutPresenterImpl implements LogoutContract.Presenter,
        FirebaseAuth.AuthStateListener {

    private LogoutContract.LogoutView mView;
    private FirebaseAuth mAuth;

    public LogoutPresenterImpl(
            LogoutContract.LogoutView view) {
        this.mView = view;
        mAuth = FirebaseAuth.getInstance();
    }

    @Override
    public void logout() {
        // The view is cast to Context to build the dialog and inflate its layout, so it must be an
        // Android Context such as an activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder((Context) mView);
        // Being non-cancelable, the dialog closes only through its yes or no buttons.
        alertDialog.setCancelable(false);
        LayoutInflater layoutInflater = LayoutInflater.from((Context) mView);
        View v = layoutInflater.inflate(R.layout.logout_dialog, null);
        final TextView yesBtn = v.findViewById(R.id.yes_btn);
        TextView noBtn = v.findViewById(R.id.no_btn);

        alertDialog.setView(v);

        final Dialog dialog = alertDialog.create();

        dialog.show();

        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directLogout();
                dialog.dismiss();
            }
        });

        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void directLogout() {
        // The listener is registered before signOut so that the resulting state change reaches
        // onAuthStateChanged.
        mAuth.addAuthStateListener(this);
        mAuth.signOut();
    }

    @Override
    public void onActivityDestroy() {
        // Removes the listener if the screen goes away before a state change arrives.
        mAuth.removeAuthStateListener(this);
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        if (mView != null)
            mView.onLogoutSuccessful();

        // Self-removal means each registration yields at most one onLogoutSuccessful.
        mAuth.removeAuthStateListener(this);
    }
}
