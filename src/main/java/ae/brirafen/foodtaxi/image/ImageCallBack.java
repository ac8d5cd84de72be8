/*
 * Callback contract that reports either a downloaded bitmap or a failed image download.
 */
package ae.brirafen.foodtaxi.image;

import android.graphics.Bitmap;

public interface ImageCallBack {

    void onCompleteImageDownload(Bitmap bitmap);

    void onFailedImageDownload();

}
