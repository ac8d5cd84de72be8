/*
 * Receives a loaded bitmap, or an error message, from an image presenter.
 */
package ae.brirafen.foodtaxi.presenter.cloudstorage;

import android.graphics.Bitmap;

public interface PictureView {
    void onDownloadImageSuccess(Bitmap bitmap);
    void onDownloadImageFailed(String error);
}
