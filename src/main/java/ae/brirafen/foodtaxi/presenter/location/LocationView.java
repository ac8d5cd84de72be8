/*
 * Callbacks the location presenter uses to report success, or an error message, for adding and for
 * reading coordinates.
 */
package ae.brirafen.foodtaxi.presenter.location;

import ae.brirafen.foodtaxi.model.MyLocation;

public interface LocationView {

    void onLocationAdded();

    void onLocationFailed(String error);

    void onGetLatiLongiSuccess(MyLocation myLocation);

    void onGetLatiLongiFailed(String error);

}
