// Stand-in for a callback of the SimpleCropView library, which no registry here serves.
package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the bitmap cut out of the crop frame.
 */
public interface CropResultCallback extends ErrorCallback {
    void onCropped(Bitmap bitmap);
}
