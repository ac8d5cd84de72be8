/*
 * Pairs the presenter calls for one driver order (watch it, write it back, attach an image,
 * release on destroy) with the view callbacks that report each result.
 */
package ae.brirafen.foodtaxi.presenter.driver;

import ae.brirafen.foodtaxi.model.Order;

import android.net.Uri;

public interface DriverOrderDetailsContract {

    interface OrderDetailsPresenter {

        void getOrderDetails(String uid, String orderId);

        void onActivityDestroy();

        void updateOrder(Order order);

        void uploadAttachment(Uri uri, Order order);

    }

    interface OrderDetailsView {

        void onOrderUpdatedSuccess(Order order);

        void onPickOrderFailed(String message);

        void onUploadAttachmentSuccessful();

        void onUploadAttachmentFailed(String message);
    }
}
