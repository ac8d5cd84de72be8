/*
 * Declares how a screen follows one order: the presenter loads, updates and detaches it, and the
 * view receives each new version or an error.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

public interface OrderDetailsContract {

    interface OrderDetailsView{
        void onOrderUpdatedSuccess(Order order);
        void onPickOrderFailed(String error);
    }
    interface OrderDetailsPresenter{
        void getOrderDetails(String restaurant_id, String order_key);
        void updateOrder(Order order);
        void onActivityDestroy();
    }
}
