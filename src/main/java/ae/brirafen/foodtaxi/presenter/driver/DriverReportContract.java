/*
 * Presenter and view callbacks for the driver report. createReport takes a date range, and the
 * view receives progress, the grouped GroupReport rows or a failure message.
 */
package ae.brirafen.foodtaxi.presenter.driver;

import ae.brirafen.foodtaxi.model.GroupReport;

import java.util.Date;
import java.util.List;

public interface DriverReportContract {

    interface Presenter {

        void createReport(Date fDate, Date tDate);

        void onActivityDestroy();
    }

    interface ListView {

        void setProgress(boolean show);

        void onGetOrdersListSuccessful(List<GroupReport> list);

        void onGetOrdersListFailed(String message);
    }
}
