/*
 * Declares view callbacks for the scheduled order list and presenter calls to load it without a
 * range, delete an order and detach.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

import java.util.List;

public interface ScheduledOrderContract {
    interface OrderListView{
        void setProgress(boolean loading);
        void onGetAllOrdersSuccessful(List<Order> orders);
        void onGetAllOrdersFailed(String errorMsg);
    }

    interface Presenter{
        void getMyOrders();
        void onDestroyActivity();
        void delete(String order_id);
    }
}
