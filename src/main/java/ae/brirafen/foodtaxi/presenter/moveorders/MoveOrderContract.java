/*
 * Defines both sides of the order-moving screen: the view gets progress toggles and success or
 * failure callbacks, while the presenter loads orders for a date range, stores a grouped order map
 * under a date key, deletes given orders and detaches on exit.
 */
package ae.brirafen.foodtaxi.presenter.moveorders;

import ae.brirafen.foodtaxi.model.Order;
import ae.brirafen.foodtaxi.model.ReserveOrderDetail;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MoveOrderContract {

    interface ActivityView {
        void setProgress(boolean val);

        void setMoveOrderProgress(boolean val);

        void onGetAllOrdersSuccessful(Map<String, List<Order>> orders);

        void onGetAllOrdersFailed(String message);

        void onMoveOrderSuccessfully();

        void onMoveOrderFailed(String message);

        void onDeleteOrderSuccessfully();

        void onDeleteOrderFailed(String message);
    }

    interface Presenter {
        void getOrders(Date from_date, Date to_date);

        void moveOrder(Map<String, List<Order>> map, String date_key);

        void deleteOrder(List<ReserveOrderDetail> reserveOrderDetails);

        void onExitActivity();
    }
}
