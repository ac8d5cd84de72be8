/*
 * Callbacks a customer-list presenter uses to toggle progress and deliver customers with their
 * ids.
 */
package ae.brirafen.foodtaxi.view.customer;

import ae.brirafen.foodtaxi.model.Customer;

import java.util.List;

public interface CustomerView {

    void showProgress();

    void hideProgress();

    void onGetCustomerList(List<Customer> customerList, List<String> customerIds);
}
