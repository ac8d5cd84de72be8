/*
 * Logout screen callback plus the presenter calls for confirmed or immediate logout and for
 * listener cleanup on destroy.
 */
package ae.brirafen.foodtaxi.presenter.logout;

public interface LogoutContract {

    interface LogoutView {

        void onLogoutSuccessful();

    }

    interface Presenter {

        void logout();

        void directLogout();

        void onActivityDestroy();
    }
}
