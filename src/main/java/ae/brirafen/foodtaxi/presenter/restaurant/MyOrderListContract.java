/*
 * Declares the callbacks a screen gets for a date-ranged order list of one restaurant and the
 * presenter calls to load, delete and detach.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;

public interface MyOrderListContract {
    interface OrderListView{
        void setProgress(boolean loading);
        void onGetAllOrdersSuccessful(List<Order> orders);
        void onGetAllOrdersFailed(String errorMsg);
    }

    interface Presenter{
        void getMyOrders(Date fromDate, Date toDate, String rest_id);
        void onDestroyActivity();
        void delete(String order_id);
    }


}
