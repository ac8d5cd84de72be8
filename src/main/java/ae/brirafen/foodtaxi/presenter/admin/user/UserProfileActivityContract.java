/*
 * Defines the link between the admin profile screen and its presenter: the presenter loads and
 * saves a UserModel with an optional image Uri and reports progress and each outcome through the
 * view callbacks.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.model.UserModel;

import android.net.Uri;

public class UserProfileActivityContract {

    public interface ActivityView {

        void setProgress(boolean state);

        void onGetUserProfileSuccessful(UserModel user);

        void onGetUserProfileFailed(String message);

        void onUpdateProfileFailed(String message);

        void onUpdateProfileSuccessful();

        void onUploadImageFailed(String message);
    }

    public interface Presenter {

        void getUserProfile(String id, String role);

        void updateProfile(UserModel user, Uri uri);

        void onExitActivity();
    }

}
