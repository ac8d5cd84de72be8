/*
 * Requests an image by URL and detaches the view on teardown.
 */
package ae.brirafen.foodtaxi.presenter.cloudstorage;

public interface ImagePresenter {
    void downloadImage(String downloadUrl, boolean fullRes);
    void onActivityDestroy();
}
