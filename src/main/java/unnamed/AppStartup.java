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
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppStartup(app);
        }
        return instance;
    }

    public void start() {
        Utils.clearTempDir(this.context);
    }
}
