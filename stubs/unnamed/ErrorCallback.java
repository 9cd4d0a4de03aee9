// Stand-in for a callback of the SimpleCropView library, which no registry here serves.
package unnamed;

/**
 * Told when a crop step fails.
 */
public interface ErrorCallback {
    void onError();
}
