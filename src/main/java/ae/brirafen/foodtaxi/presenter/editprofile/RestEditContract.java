/*
 * Mirrors the user profile contract's view callbacks, but the presenter saves an edited Restaurant
 * with optional image bytes for its logo.
 */
package ae.brirafen.foodtaxi.presenter.editprofile;

import ae.brirafen.foodtaxi.model.Restaurant;
import ae.brirafen.foodtaxi.model.User;

public interface RestEditContract {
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
        void updateProfile(Restaurant details, byte[]bytes);
        void onActivityDestroy();
    }
}
