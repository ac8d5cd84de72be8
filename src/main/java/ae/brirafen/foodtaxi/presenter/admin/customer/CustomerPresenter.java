/*
 * Presenter contract: load the customer list, and release on activity destroy.
 */
package ae.brirafen.foodtaxi.presenter.admin.customer;

public interface CustomerPresenter {
    void getCustomerList();

    void onDestroyActivity();
}
