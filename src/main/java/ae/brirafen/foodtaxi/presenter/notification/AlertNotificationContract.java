/*
 * Pairs a presenter that fetches the alert notification and can stop updates with a view that
 * receives each notification.
 */
package ae.brirafen.foodtaxi.presenter.notification;

import ae.brirafen.foodtaxi.model.Notification;

public interface AlertNotificationContract {
    interface NotificationView {
        void onGetAlertNotificationSuccessful(Notification notification);
    }

    interface Presenter {
        void getNotification();

        void setUpdateListener(boolean stop_updating);
    }
}
