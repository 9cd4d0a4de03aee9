// Stand-in for a callback of the SimpleCropView library, which no registry here serves.
package unnamed;

import android.net.Uri;

/**
 * Told where the crop was saved.
 */
public interface SaveResultCallback extends ErrorCallback {
    void onSaved(Uri uri);
}
