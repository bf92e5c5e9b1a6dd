/*
 * A unit of work that produces one result: run on the scan thread by BackgroundTask, or once by
 * LazyValue.
 */
package unnamed;

public interface ScanTask {
   Object call();
}
