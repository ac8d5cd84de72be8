/*
 * Location operations a screen invokes: store a customer's coordinates, read them back, and
 * release listeners.
 */
package ae.brirafen.foodtaxi.presenter.location;

public interface LocationPresenter {

    void addNewLocation(String method, String customerID,
                        double latitude, double longitude);

    void getLocation(String method);

    void onDestroyActivity();

}
