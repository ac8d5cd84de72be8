/*
 * Pairs a presenter that turns today's order listener on or off with a view that receives loading
 * state, orders and errors.
 */
package ae.brirafen.foodtaxi.presenter.realtimeupdates;

import ae.brirafen.foodtaxi.model.Order;

import java.util.List;

public interface TodayOrdersContract {

    interface Presenter {
        void setEventListener(boolean event);
    }

    interface ActivityView {

        void setProgress(boolean loading);

        void onGetOrdersSuccessful(List<Order> listItems);

        void onGetOrderFailed(String error);
    }
}
