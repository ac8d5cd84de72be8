/*
 * Declares view callbacks for a date-ranged order list and the presenter calls to load, delete and
 * detach; the restaurant comes from the presenter's constructor.
 */
package ae.brirafen.foodtaxi.presenter.restaurant;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;

public interface OrderListContract {
    interface OrderListView{
        void setProgress(boolean loading);
        void onGetAllOrdersSuccessful(List<Order> orders);
        void onGetAllOrdersFailed(String errorMsg);
    }

    interface Presenter{
        void getMyOrders(Date fromDate, Date toDate);
        void onDestroyActivity();
        void delete(String order_id);
    }


}
