/*
 * Defines the profile-editing screen's two sides: the view gets update results, loaded profiles,
 * progress state and picture-upload outcomes, while the presenter saves an edited user with
 * optional image bytes.
 */
package ae.brirafen.foodtaxi.presenter.editprofile;

import ae.brirafen.foodtaxi.model.Restaurant;
import ae.brirafen.foodtaxi.model.User;

/*
 Contract for Edit profile functionality
 Updation and Retrieval of Profile information
 */

public interface EditProfileContract {
    interface EditView {
        void onProfileUpdateSuccess();
        void onUpdateFailed();
        void onGetProfile(User user);
        void onGetProfile(Restaurant restaurant);
        void setProgress(boolean isOn);
        void onPictureUploadFailed();
        void onPictureUploadSuccess();
    }

    interface Presenter {
        void updateProfile(User profile, byte[]bytes);
        void onActivityDestroy();
    }
}
