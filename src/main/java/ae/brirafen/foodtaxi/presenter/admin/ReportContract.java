/*
 * Pairs the admin report view with its presenter: the presenter takes a date range and filter
 * choices, and the view receives report lists, failure messages and progress on/off toggles.
 */
package ae.brirafen.foodtaxi.presenter.admin;

import ae.brirafen.foodtaxi.model.Report;

import java.util.Date;
import java.util.List;

public interface ReportContract {
    interface ReportActivityView {

        void onGetAllOrdersFailed(String message);

        void onGetReportList(List<Report> list);

        void setProgress(boolean flag);
    }

    interface Presenter {
        void applyFilter(int group_by, String filter_by_id, int payment_method);

        void getOrders(Date from, Date to);

        void onExitActivity();
    }
}
