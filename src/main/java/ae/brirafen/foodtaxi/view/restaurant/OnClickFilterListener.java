/*
 * Callback that reports a filter button press as a type and an id.
 */
package ae.brirafen.foodtaxi.view.restaurant;

public interface OnClickFilterListener {

    void onClickFilterButton(int type, int id);
}
