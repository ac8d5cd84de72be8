/*
 * Callbacks through which a sign-out result, success or failure, reaches the view.
 */
package ae.brirafen.foodtaxi.view.app;

public interface LogoutView {
    void signOutSuccess();

    void signOutFailed();
}
