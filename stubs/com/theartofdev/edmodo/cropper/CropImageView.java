// Stand-in for the Android Image Cropper library (com.theartofdev.edmodo:android-image-cropper):
// CropImageView. Written from the app's calls; not the library's code. No cropping view is rebuilt:
// the app only names the guideline setting.
package com.theartofdev.edmodo.cropper;

public final class CropImageView {

    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
