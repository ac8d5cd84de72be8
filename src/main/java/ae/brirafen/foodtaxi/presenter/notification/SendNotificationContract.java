/*
 * Defines the notification-sending screen: the presenter stores a new notification, loads the
 * current one and releases the view on destroy, while the view gets progress, send-result and
 * loaded-notification callbacks.
 */
package ae.brirafen.foodtaxi.presenter.notification;

import ae.brirafen.foodtaxi.model.Notification;

public interface SendNotificationContract {
    interface NotificationView {
        void setProgress(boolean show);

        void onSentNotificationsSuccessful();

        void onSendNotificationFailed(String message);

        void onGetNotificationSuccessful(Notification notification);
    }

    interface Presenter {
        void sendNotification(Notification notification);

        void onActivityDestroy();

        void getNotification();
    }
}
