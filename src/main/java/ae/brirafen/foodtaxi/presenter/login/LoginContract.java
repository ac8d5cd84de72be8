/*
 * Pairs the login screen's callbacks with the presenter it drives. The view shows progress and
 * receives sign-in or password-reset outcomes, while the presenter starts those requests and
 * releases listeners when the screen finishes.
 */
package ae.brirafen.foodtaxi.presenter.login;

import ae.brirafen.foodtaxi.model.UserModel;

public interface LoginContract {

    interface LoginView {

        void setProgress(boolean busy);

        void onSignInSuccess(UserModel user);

        void onSignInFailed(String error);

        void onResetPasswordRequestSent();

        void onResetPasswordRequestFailed(String errMsg);

    }

    interface Presenter {

        void signInUser(String email, String password);

        void sendPasswordResetRequest(String email);

        void onFinishActivity();

    }

}
