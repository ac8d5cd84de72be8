/*
 * Contract for the all-orders screen: the presenter is asked for orders between two dates, and the
 * view gets progress changes, the list or an error.
 */
package ae.brirafen.foodtaxi.presenter.admin.allorders;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;

public interface AllOrdersContract {
    interface Presenter {
        void getAllOrders(Date from, Date to);

        void onActivityDestroy();
    }

    interface ActivityView {
        void onGetAllOrders(List<Order> allOrders);

        void onGetAllOrdersFailed(String message);

        void setProgress(boolean show);
    }
}
