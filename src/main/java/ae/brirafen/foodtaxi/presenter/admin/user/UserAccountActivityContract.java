/*
 * Contract for the screen that shows, creates and edits a user account. The presenter loads a
 * profile by id and role, creates or updates a user with an optional picture Uri, and restores the
 * session sign-in. The view gets progress plus a separate callback for each success and each
 * failing stage.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.model.UserModel;

import android.net.Uri;

public class UserAccountActivityContract {
    public interface Presenter {
        void getUserProfile(String userId, String userRole);

        void createUser(UserModel userModel, Uri uri);

        void updateProfile(UserModel userModel, Uri uri);

        void signInCurrentUser();

        void onExitActivity();
    }

    public interface ActivityView {
        void setProgress(boolean show);

        void onGetUserProfileSuccessful(UserModel userModel);

        void onGetUserProfileFailed(String message);

        void onCreateUserSuccessful(String user_id);

        void onCreateUserFailed(String message);

        void onCreateProfileFailed(String message);

        void onUploadImageFailed(String message);

        void onUpdateProfileFailed(String message);
    }
}
