/*
 * Contract for the user-list screen: the presenter fetches the users of one role with active and
 * inactive flags, and the view gets progress, the list or an error.
 */
package ae.brirafen.foodtaxi.presenter.admin.user;

import ae.brirafen.foodtaxi.model.UserModel;

import java.util.List;

public interface UserListActivityContract {
    interface Presenter {
        void getUsersList(String user_role, boolean showActive, boolean showInactive);

        void onActivityDestroy();
    }

    interface ActivityView {
        void setUserProgress(boolean show);

        void onGetUsersListSuccess(List<UserModel> userModels);

        void onGetUsersListFailed(String message);
    }
}
