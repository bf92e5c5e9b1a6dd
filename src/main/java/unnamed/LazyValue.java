/*
 * Computes its value with the given task on the first get and returns the same value afterwards;
 * safe to call from several threads.
 */
package unnamed;

public final class LazyValue {
   private ScanTask initializer;
   private Object value;

   public LazyValue(ScanTask initializer) {
      this.initializer = initializer;
   }

   public synchronized Object get() {
      if (this.initializer != null) {
         this.value = this.initializer.call();
         this.initializer = null;
      }
      return this.value;
   }
}
