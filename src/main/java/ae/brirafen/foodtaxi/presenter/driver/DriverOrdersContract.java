/*
 * Presenter and list-view callbacks for the driver's order list. getOrder picks a working day, and
 * the view receives progress, the filtered list, failures and notifications for single orders.
 */
package ae.brirafen.foodtaxi.presenter.driver;

import ae.brirafen.foodtaxi.model.Order;

import java.util.List;

public interface DriverOrdersContract {

    interface Presenter {

        void getOrder(int day);

        void onActivityDestroy();
    }

    interface ListView {

        void setProgress(boolean show);

        void onGetOrdersListSuccessful(List<Order> list);

        void onGetOrdersListFailed(String message);

        void showNotification(Order order);
    }
}
