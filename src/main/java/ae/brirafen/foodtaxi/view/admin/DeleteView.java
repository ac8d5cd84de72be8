/*
 * Callbacks through which a delete action reports success or failure.
 */
package ae.brirafen.foodtaxi.view.admin;

public interface DeleteView {

    void onDeleteSuccess();

    void onDeleteFailed();
}
