/*
 * Pairs the view callbacks for sending one order with the presenter calls that start the send and
 * detach the view.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

public interface AddOrderContract {
    interface AddOrderView{
        void onSendingOrder();
        void onOrderSentSuccessful();
        void onOrderSendFailed(String error);
    }

    interface Presenter{
        void sendOrder(Order order);
        void onActivityDestroy();
    }
}
