/*
 * Each entry builds an ACTION_SEND intent that carries the image Uri as EXTRA_STREAM. The per-app
 * entries pin the intent to one package, and start turns the ActivityNotFoundException raised when
 * no activity matches into a toast naming the app. Mail only sets the message/rfc822 type, and the
 * last entry wraps the intent in the system chooser.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Sends an image to a sharing app; where the app is not installed, a toast says so.
 */
public class ShareHelper {

    public void shareFacebook(Activity activity, Uri uri) {
        this.shareTo(activity, uri, "com.facebook.katana", "Facebook");
    }

    public void shareTwitter(Activity activity, Uri uri) {
        this.shareTo(activity, uri, "com.twitter.android", "Twitter");
    }

    public void shareInstagram(Activity activity, Uri uri) {
        this.shareTo(activity, uri, "com.instagram.android", "Instagram");
    }

    public void sharePinterest(Activity activity, Uri uri) {
        this.shareTo(activity, uri, "com.pinterest", "Pinterest");
    }

    public void shareMail(Activity activity, Uri uri) {
        this.start(activity, this.sendIntent("message/rfc822", uri), "Mail");
    }

    public void shareOther(Activity activity, Uri uri) {
        // This call isn't routed through start, so an ActivityNotFoundException here reaches the
        // caller.
        activity.startActivity(Intent.createChooser(this.sendIntent("image/*", uri), "Share image"));
    }

    private void shareTo(Activity activity, Uri uri, String packageName, String appName) {
        Intent intent = this.sendIntent("image/*", uri);
        // With the package fixed, the system won't fall back to another app.
        intent.setPackage(packageName);
        this.start(activity, intent, appName);
    }

    private Intent sendIntent(String type, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    private void start(Activity activity, Intent intent, String appName) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, appName + " is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
