package unnamed;

/**
 * Names shared by the screens.
 */
public class AppConstants {
    /**
     * The filtered image is saved under this name before the export, and deleted after it.
     */
    public static final String TEMP_FILE_NAME = "temp.jpg";
}
