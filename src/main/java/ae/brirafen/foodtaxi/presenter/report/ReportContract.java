package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;

/**
 * The view and presenter pair for the plain order report. The presenter shows progress, then hides
 * it and delivers the orders.
 */
public interface ReportContract {

    interface ReportView{

        /**
         * list of orders based on selected date
         * @param orders list of orders
         */
        void onGetOrders(List<Order> orders);

        /**
         * progress bar toggle
         * @param isShowing boolean value
         */
        void setProgress(boolean isShowing);
    }

    /**
     * ReportPresenter treats a null to as a single-day query on from.
     */
    interface Presenter{

        /**
         * method to get orders based on selected date
         * @param from date from
         * @param to date to
         */
        void getOrders(Date from, Date to);

        /**
         * called when the activity is destroyed
         */
        void onActivityDestroy();
    }
}
