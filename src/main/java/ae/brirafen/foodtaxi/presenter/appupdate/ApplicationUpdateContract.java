/*
 * Pairs a view that receives an ApplicationUpdate with a presenter that starts and stops fetching
 * it.
 */
package ae.brirafen.foodtaxi.presenter.appupdate;

import ae.brirafen.foodtaxi.model.ApplicationUpdate;

public interface ApplicationUpdateContract {
    interface MainView
    {
        void onGetUpdate(ApplicationUpdate applicationUpdate);
    }

    interface UpdatePresenter
    {
        void getApplicationUpdate();
        void onDestroyActivity();
    }
}
