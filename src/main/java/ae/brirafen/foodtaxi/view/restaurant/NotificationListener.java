/*
 * Callback that sets a numeric badge count at a given position.
 */
package ae.brirafen.foodtaxi.view.restaurant;

public interface NotificationListener {

    void onSetNotificationBadge(int position, int number);
}
