/*
 * getInstance hands out one instance bound to the application context, and start clears the temp
 * folder through Utils.
 */
package unnamed;

import android.content.Context;

/**
 * Start-up work of the application: empties the temp folder of what a killed process left there.
 */
public class AppStartup {
    private static AppStartup instance;
    private final Context context;

    private AppStartup(Context context) {
        this.context = context;
    }

    /**
     * One instance for the application, and so for the process.
     */
    public static synchronized AppStartup getInstance(Context context) {
        // Keeping the application context, not the caller's, stops the static field from holding
        // on to an activity that was passed in.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppStartup(context.getApplicationContext());
        }
        return instance;
    }

    public void start() {
        Utils.clearTempDir(this.context);
    }
}
