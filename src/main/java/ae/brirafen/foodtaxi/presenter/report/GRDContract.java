package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.Order;

import java.util.Date;
import java.util.List;

public interface GRDContract {

    /**
     * onActivityDestroy must be called when the view goes away, or the database listener stays
     * attached.
     */
    interface Presenter {
        /**
         * method used to get orders from firebase
         * @param from from date of report
         * @param to to date of report
         */
        void getOrders(Date from, Date to);

        /**
         * method called when view is destroyed used to remove all the references of views in presenter
         */
        void onActivityDestroy();
    }

    /**
     * Each request shows progress first. A parsed result then clears it, but a database
     * cancellation reports only the error.
     */
    interface ReportView {
        /**
         * method to display notification for loading state in views
         * @param loading boolean on for loading and off for idle state
         */
        void setProgress(boolean loading);

        /**
         * method to display data in views
         * @param list list of orders from firebase
         */
        void onGetOrdersSuccessful(List<Order> list);

        /**
         * method to display notification if firebase is unable to provide data
         * @param error error messages in case of failed request to firebase
         */
        void onGetOrdersFailed(String error);
    }
}
