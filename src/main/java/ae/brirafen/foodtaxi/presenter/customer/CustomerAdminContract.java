/*
 * Defines loading and updating one customer's record, with callbacks for the loaded customer, a
 * failure message and a progress indicator.
 */
package ae.brirafen.foodtaxi.presenter.customer;

import ae.brirafen.foodtaxi.model.Customer;

public interface CustomerAdminContract
{
    interface Presenter
    {
        void getCustomerDetails();
        void updateCustomer(Customer customer);
        void onActivityDestroy();
    }

    interface CustomerView
    {
        void onGetCustomerDetailsSuccessful(Customer customer);
        void onGetCustomerDetailsFailed(String message);
        void setProgress(boolean visibility);
    }
}
