/*
 * The view receives orders grouped under string keys or a failure message; the presenter loads
 * orders for a given date's month and is told when the screen exits.
 */
package ae.brirafen.foodtaxi.presenter.history;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OrderHistoryContract {
    interface ActivityView {
        void onGetOrdersSuccessfully(Map<String,List<Order>> map);
        void onGetOrdersFailed(String message);

        void setProgress(boolean on);
    }

    interface Presenter {
        void getOrders(Date date);
        void onExitActivity();
    }
}
