/*
 * Callback that hands the authenticated user and their restaurant to the implementing view.
 */
package ae.brirafen.foodtaxi.view.app;

import ae.brirafen.foodtaxi.model.Restaurant;
import ae.brirafen.foodtaxi.model.User;

public interface SplashView {
    void onAuthenticateUser(User user, Restaurant restaurant);
}
