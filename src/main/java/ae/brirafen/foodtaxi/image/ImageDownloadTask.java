/*
 * Fetches one image over HTTP off the main thread and decodes it. It stores the bitmap in the
 * shared CacheBitmapTask under its url, then hands the bitmap, or a failure, to the ImageCallBack
 * back on the main thread. Only the first url passed to execute is used, and any exception along
 * the way counts as a failure.
 */
package ae.brirafen.foodtaxi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bitmap at the url it is executed with, caches it and hands it to the callback.
 */
public class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    private ImageCallBack mCallBack;
    private CacheBitmapTask mCache;

    public ImageDownloadTask(ImageCallBack callBack, CacheBitmapTask cache) {
        mCallBack = callBack;
        mCache = cache;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream inputStream = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and that null is reported like
            // a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
            if (bitmap != null) {
                mCache.putBitmap(urls[0], bitmap);
            }
            return bitmap;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            // Runs both after a return and after a caught exception, so the connection is released
            // either way.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            mCallBack.onCompleteImageDownload(bitmap);
        } else {
            mCallBack.onFailedImageDownload();
        }
    }
}
