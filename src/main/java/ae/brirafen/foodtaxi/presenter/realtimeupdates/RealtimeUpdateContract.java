/*
 * Pairs a presenter that switches live order updates on or off with a view that receives loading
 * state, the order list, errors and per-order notifications.
 */
package ae.brirafen.foodtaxi.presenter.realtimeupdates;

import ae.brirafen.foodtaxi.model.Order;

import java.util.List;

public interface RealtimeUpdateContract {

    interface Presenter {
        void setUpdateListener(boolean apply);
    }

    interface ActivityView {

        void setProgress(boolean loading);

        void onGetUpdatesSuccessful(List<Order> listItems);

        void onGetUpdatesFailed(String error);

        void showNotification(Order order);
    }
}
