/*
 * Creates the activity's ClearableChecker on first use.
 */
package unnamed;

public final class ClearableCheckerFactory implements ScanTask {
   @Override
   public Object call() {
      return new ClearableChecker();
   }
}
