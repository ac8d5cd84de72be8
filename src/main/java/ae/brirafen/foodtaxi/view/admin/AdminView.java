/*
 * Callbacks through which a user-profile lookup reports its result to an admin screen.
 */
package ae.brirafen.foodtaxi.view.admin;

import ae.brirafen.foodtaxi.model.User;

public interface AdminView {

    void onUserProfileSuccess(User user);

    void onUserProfileFailed(String message);
}
