/*
 * Defines the callbacks a view gets when a customer's details are looked up or saved by mobile
 * number, and the presenter calls that trigger them.
 */
package ae.brirafen.foodtaxi.presenter.autoaddress;

import ae.brirafen.foodtaxi.model.Customer;

public interface AutoAddressContract {
    interface AutoAddressView {
        void onGetCustomerDetailsSuccessfully(Customer customer);
        void onCustomerDetailNotFound();
        void onCustomerDetailFailed();
        void onSaveLocationSuccessfully(Customer locationInfo);
    }

    interface Presenter {
        void getCustomerDetails(String mobileNo);
        void sendCustomerInfo(Customer locationInfo, boolean showSuccess);
        void onActivityDestroy();
    }
}
