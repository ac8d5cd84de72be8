package ae.brirafen.foodtaxi.presenter.report;

import ae.brirafen.foodtaxi.model.GroupReport;

import java.util.Date;
import java.util.List;

/**
 * A {@link GroupReportContract} uses the MVP Ptrn
 * This contract is used to provide a common interface between view and its presenter.
 * It consists of two inner contracts one for {@link Presenter} and other for {@link ReportView}
 **/
public interface GroupReportContract {

    /**
     * onActivityDestroy should be called when the view is destroyed, so the presenter drops its
     * view and no result reaches a dead screen.
     */
    interface Presenter {
        /**
         * method called when view is destroyed used to remove all the references of views in presenter
         */
        void onActivityDestroy();

        /**
         * method used to get group report from firebase
         * @param from from date of report
         * @param to to date of report
         */
        void getGroupReport(Date from, Date to);
    }

    /**
     * Views receive the loading state, then either the list of group reports or an error message.
     */
    interface ReportView {

        /**
         * method to display notification for loading state in views
         * @param loading boolean on for loading and off for idle state
         */
        void setProgress(boolean loading);

        /**
         * method to display data in views
         * @param list list of group reports
         */
        void onGetGroupListSuccessful(List<GroupReport> list);

        /**
         * method to display notification if firebase is unable to provide data
         * @param error error messages in case of failed request to firebase
         */
        void onGetGroupListFailed(String error);
    }
}
