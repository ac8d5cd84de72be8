/*
 * Contract for deleting one order: the presenter takes a restaurant id, an order id and an
 * optional date, and the view gets progress and the outcome.
 */
package ae.brirafen.foodtaxi.presenter.admin.allorders;

import java.util.Date;

public interface DeleteOrderContract {
    interface Presenter {
        void deleteOrder(String rest_id, String order_id, Date date);

        void onActivityDestroy();
    }

    interface DeleteOrderView {

        void setDeleteOrderProgress(boolean show);

        void onDeleteOrderSuccessful();

        void onDeleteOrderFailed(String message);
    }
}
