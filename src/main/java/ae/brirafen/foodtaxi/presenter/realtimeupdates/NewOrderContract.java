package ae.brirafen.foodtaxi.presenter.realtimeupdates;

import ae.brirafen.foodtaxi.model.Order;

/**
 * Contract between the screen that sends a new order and the presenter that writes it to Firebase.
 */
public interface NewOrderContract {

    interface Presenter {
        /**
         * method used to post order to firebase to notify riders
         * @param order object of order
         */
        void postOrder(Order order);
    }

    /**
     * A send first calls onSendingOrder, then at most one of the success or failure callbacks.
     */
    interface ActivityView {
        /**
         * method to display notification for order sending process
         */
        void onSendingOrder();

        /**
         * method to display notification for successful order send
         */
        void onOrderSentSuccessful();

        /**
         * method to display notification for error in sending order
         * @param error error messages from firebase
         */
        void onOrderSendFailed(String error);
    }

}
