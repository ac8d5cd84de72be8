/*
 * Defines listing and deleting customers, with callbacks for the loaded list, a failure message
 * and a progress indicator.
 */
package ae.brirafen.foodtaxi.presenter.customer;

import ae.brirafen.foodtaxi.model.Customer;

import java.util.List;

public interface CustomerContract
{
    interface Presenter
    {
        void getAllCustomers();
        void delete(String id);
        void onActivityDestroy();
    }

    interface CustomerView
    {
        void onGetAllCustomersSuccessful(List<Customer> customers);
        void onGetAllCustomersFailed(String message);
        void setProgress(boolean visibility);
    }
}
