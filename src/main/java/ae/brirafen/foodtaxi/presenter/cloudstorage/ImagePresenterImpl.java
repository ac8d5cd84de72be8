/*
 * Loads a picture for a PictureView and hands the view a circular version of the bitmap. It first
 * checks the CacheBitmapTask cache and otherwise starts an ImageDownloadTask. Downloads report
 * back through the ImageCallBack methods, which deliver only while a view is attached.
 * onActivityDestroy clears the view, so results that arrive later are dropped.
 */
package ae.brirafen.foodtaxi.presenter.cloudstorage;

import ae.brirafen.foodtaxi.image.CacheBitmapTask;
import ae.brirafen.foodtaxi.image.ImageCallBack;
import ae.brirafen.foodtaxi.image.ImageDownloadTask;
import ae.brirafen.foodtaxi.image.ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.firebase.storage.StorageReference;

public class ImagePresenterImpl implements ImagePresenter, ImageCallBack {
    private PictureView mPictureView;
    private CacheBitmapTask mBitmapTask;
    private ImageManager mImageManager;
    private StorageReference mStorageRef;

    public ImagePresenterImpl(PictureView view)
    {
       mPictureView = view;
       // The view must also be a Context, or this cast throws ClassCastException.
       mBitmapTask = new CacheBitmapTask ((Context)view);
       mImageManager = new ImageManager();
    }

    @Override
    public void downloadImage(String downloadUrl, boolean fullRes)
    {
        // A null or empty URL is ignored and no callback fires.
        if(!TextUtils.isEmpty(downloadUrl))
        {
            Bitmap bitmap = mBitmapTask.getBitmap(downloadUrl);
            if(bitmap==null)
            {
                // The task also receives the cache. Its outcome arrives through
                // onCompleteImageDownload or onFailedImageDownload.
                new ImageDownloadTask(this,mBitmapTask).execute(downloadUrl);
            }
            else
            {
                if(mPictureView!=null)
                {
                    mPictureView.onDownloadImageSuccess(mImageManager.getCircularBitmap(bitmap));
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        mPictureView = null;
    }

    @Override
    public void onCompleteImageDownload(Bitmap bitmap)
    {
        if(mPictureView!=null)
        {
            mPictureView.onDownloadImageSuccess(mImageManager.getCircularBitmap(bitmap));
        }
    }

    @Override
    public void onFailedImageDownload()
    {
        if(mPictureView!=null)
        {
            mPictureView.onDownloadImageFailed(null);
        }
    }

}
