/*
 * Links an order-details view, which receives order updates or a failure message, with a presenter
 * that watches one order, writes it back when picked and detaches on destroy.
 */
package ae.brirafen.foodtaxi.presenter.orderdetails;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;

public interface OrderDetailsContract {

    interface OrderDetailsView {
        void onOrderUpdatedSuccess(Order order);
        void onPickOrderFailed(String message);
    }

    interface OrderDetailsPresenter {
        void getOrderDetails(Date order_date, String rest_id, String order_id, String orderKey);
        void onActivityDestroy();
        void pickOrder(Order order);
    }
}
